package app.registration;

/**
 * A member card. The screens fill the entered values and hand it to a card request as its extra;
 * the request adds the server's result, card number and QR code.
 */
public class CardInfo {
    public int result;
    public String memberId;
    public String idNo;
    public String name;
    public String phone;
    public String mobile;
    public String birthday;
    public String plate1;
    public String plate2;
    public String plate3;
    public String cardNo;
    public String qrCode;
}
