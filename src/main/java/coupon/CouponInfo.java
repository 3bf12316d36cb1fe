package coupon;

/**
 * Plain holder of a coupon category: its label and its id. Both fields are public and mutable.
 */
public class CouponInfo {
    public String label;
    public int id;
}
