package app.award;

/**
 * One credit-card transaction of getCreditCardDetail; ouDate is yyyyMMddHHmm and flag y once redeemed.
 */
public class GiftItem {
    public String ouDate;
    public String reName;
    public String ouNo;
    public int cardMoney;
    public String bankNo;
    public String bankName;
    public String cardNo;
    public String flag;
}
