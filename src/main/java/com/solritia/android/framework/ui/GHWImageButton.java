/*
 * An ImageButton that darkens its background while touched and runs its click listener when the
 * finger lifts. Every constructor installs the touch listener. setOnClickListener stores the
 * listener so the touch handler can call it directly.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class GHWImageButton extends ImageButton {
    public GHWImageButton(Context context) {
        super(context);
        this.initTouch();
    }

    public GHWImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initTouch();
    }

    public GHWImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initTouch();
    }

    OnClickListener listener=null;

    private void initTouch(){
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down multiplies the background by 0xA7 per channel, about 65 percent
                // brightness, and touch up clears that filter.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(GHWImageButton.this.getBackground()!=null){
                        GHWImageButton.this.getBackground().setColorFilter(0XFFA7A7A7, PorterDuff.Mode.MULTIPLY);
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(GHWImageButton.this.getBackground()!=null){
                        GHWImageButton.this.getBackground().clearColorFilter();
                    }
                    // The stored listener runs on every ACTION_UP, wherever the finger is lifted.
                    if(GHWImageButton.this.listener!=null){
                        GHWImageButton.this.listener.onClick(GHWImageButton.this);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    GHWImageButton.this.postInvalidate();
                }
                // Returning true consumes every event, so the view's own click handling never runs
                // and clicks come only from the call above.
                return true;
            }
        });
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.listener = l;
    }
}
