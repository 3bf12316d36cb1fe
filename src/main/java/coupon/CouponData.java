package coupon;

/**
 * One of the member's coupons from the GetMyCouponList reply, filled by
 * MyCouponFragment.parseCoupons. Dates are epoch milliseconds as text; redeemCount is 1 once the
 * coupon has been redeemed.
 */
public class CouponData {
    public int id;
    public String name;
    public String startDate;
    public String endDate;
    public String rule;
    public String useContent;
    public String note;
    public String iconImage;
    public String bgImage;
    public String redeemDeadline;
    public int redeemCount;
}
