/*
 * A HorizontalScrollView that reports every scroll position change to one optional listener,
 * passing itself along with the new and old offsets.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class GHWHorizontalScrollView extends HorizontalScrollView {
    public GHWHorizontalScrollView(Context context) {
        super(context);
    }

    public GHWHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GHWHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollChangedListener {  
        void onChanged(GHWHorizontalScrollView scrollView, int x, int y,  
                int oldx, int oldy);  
    }  

    /**
     * Only one listener is held: setting another replaces it, and null stops notifications.
     */
    private OnScrollChangedListener scrollViewListener = null;  

    @Override
    protected void onScrollChanged(int x,int y,int oldx,int oldy){
        // The base handling runs first, then the listener gets the new x and y and the previous
        // ones.
        super.onScrollChanged(x, y, oldx, oldy);
        if(this.scrollViewListener!=null){
            this.scrollViewListener.onChanged(this, x, y, oldx, oldy);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollViewListener){
        this.scrollViewListener = scrollViewListener;
    }
}
