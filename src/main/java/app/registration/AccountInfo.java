/*
 * Plain mutable holder for a person's name, email and phone number.
 */
package app.registration;

public class AccountInfo {
    public String name;
    public String email;
    public String phone;
}
