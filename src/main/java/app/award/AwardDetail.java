/*
 * Mutable holder for an award's code, name, description, quantity and remark.
 */
package app.award;

public class AwardDetail {
    public String code;
    public String name;
    public String description;
    public int quantity;
    public String remark;

}
