/*
 * Sizes the auto-flipping pager to the height of the child at measuredChildIndex instead of the
 * height it was given.
 */
package tw.evsaria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.AutoFlipViewPager;

public class WrapContentViewPager extends AutoFlipViewPager {

    private int measuredChildIndex = 0;

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 重寫measure方法强制viewpager的高度为第一个子View的高度。
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            View child = getChildAt(measuredChildIndex);
            if (null != child) {
                // UNSPECIFIED lets the child report its natural height, which then becomes an
                // EXACTLY spec; with no child, or on an exception, the original spec passes
                // through unchanged.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = child.getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
