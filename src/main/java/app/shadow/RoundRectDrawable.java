/*
 * Wraps another drawable and lets DrawableWrapper delegate drawing to it. Static helpers compute
 * how much padding a rounded-corner shadow needs on each axis.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class RoundRectDrawable extends DrawableWrapper {

    /**
     * About 0.7071; the factor 1 - cos45 ≈ 0.2929 of a radius is, on each axis, the inset of the
     * arc's 45-degree point from the square corner.
     */
    static final double cos45 = Math.cos(Math.toRadians(45));

    public RoundRectDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * Example: shadowMax 4 and radius 10 with corners give 4 + 0.2929 × 10 ≈ 6.93; without corners
     * the result is just 4.
     */
    public static float horizontalPadding(float shadowMax, float cornerRadius,
                                          boolean addPaddingForCorners){
        if(addPaddingForCorners){
            return (float) (shadowMax + ((1 - cos45) * cornerRadius));
        }else{
            return shadowMax;
        }
    }

    /**
     * The vertical shadow is scaled by 1.5: shadowMax 4 and radius 10 give 6 + 2.93 ≈ 8.93 with
     * corners, or 6 without.
     */
    public static float verticalPadding(float shadowMax, float cornerRadius,
                                        boolean addPaddingForCorners){
        if(addPaddingForCorners){
            return (float) (shadowMax * 1.5f + ((1 - cos45) * cornerRadius));
        }else{
            return shadowMax * 1.5f;
        }
    }

    public final void setShadowSize(float size) {
        throw null;
    }

    public float getCornerRadius(){
        throw null;
    }
    public void setCornerRadius(float radius){
        throw null;
    }
}
