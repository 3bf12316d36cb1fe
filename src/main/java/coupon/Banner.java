package coupon;

/**
 * One coupon of the GetCouponList reply, filled by CouponListFragment.parseCoupons. Dates are
 * epoch milliseconds as text; collectValid is 1 when collected and 2 when none are left.
 */
public class Banner {
    public int id;
    public String name;
    public String startDate;
    public String endDate;
    public String redeemDeadline;
    public String rule;
    public String useContent;
    public String note;
    public String iconImg;
    public String bgImg;
    public String ecash;
    public int collectValid;
    public String collectDatetime;
}
