package app.registration;

/**
 * A member's profile as selectChaPiMemberData returns it; the address is split into district,
 * sub-district and the rest.
 */
public class MemberData {
    public String status;
    public String name;
    public String idNo;
    public String gender;
    public String birthday;
    public String mobile;
    public String zipCode;
    public String district;
    public String subDistrict;
    public String address;
    public String homeTel;
    public String email;
    public String plate1;
    public String plate2;
    public String plate3;
    public String career;
}
