/*
 * Holds one int constant, set once in a static initializer.
 */
package network;

public final class CouponItem
{
    public static final int resId;

    static {
        resId = 2131755183;
    }
}
