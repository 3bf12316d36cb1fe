/*
 * A ViewPager whose swiping can be switched off. While scrollable is false, it never intercepts
 * touches from its children and it swallows its own touch events, so pages change only from code.
 * scrollable starts false, so swiping stays off until setScroll(true) is called.
 */
package com.solritia.GHWLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    //true:允许滑动
    private  boolean scrollable;
    private final boolean initialScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        // Returning true consumes the gesture without passing it to ViewPager's paging logic.
        return true;
    }
    public void setScroll(boolean enabled) {
        scrollable = enabled;
    }
}
