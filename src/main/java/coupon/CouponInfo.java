package coupon;

/**
 * Plain holder of a label and a count; both fields are public and mutable.
 */
public class CouponInfo {
    public String label;
    public int count;
}
