package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

/**
 * Frame layout that paints drawable insetForeground as four edge strips sized by rect insets.
 * Nothing is painted until the insets listener has filled insets.
 */
public class i_2 extends FrameLayout {
   Rect insets;
   Drawable insetForeground;
   /**
    * Scratch rect reused for every strip, so draw allocates nothing.
    */
   private Rect tempRect;

   public i_2(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public i_2(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.tempRect = new Rect();
      TypedArray array = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, R.style.Widget_Design_ScrimInsetsFrameLayout);
      this.insetForeground = array.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
      // The TypedArray must be recycled once the drawable has been read.
      array.recycle();
      // Drawing stays off until insets arrive. The listener turns it on only when insets.hasSystemWindowInsets() is
      // true and insetForeground is not null.
      this.setWillNotDraw(true);
      ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
         @Override
         public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
            if (i_2.this.insets == null) {
               i_2.this.insets = new Rect();
            }

            i_2.this.insets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            i_2.this.onInsetsChanged(insets);
            i_2.this.setWillNotDraw(!insets.hasSystemWindowInsets() || i_2.this.insetForeground == null);
            ViewCompat.postInvalidateOnAnimation(i_2.this);
            return insets.consumeSystemWindowInsets();
         }
      });
   }

   /**
    * No-op hook, called with each new insets value before the drawing state is updated. Subclasses
    * override it.
    */
   protected void onInsetsChanged(WindowInsetsCompat insets) {
   }

   @Override
   public void draw(Canvas canvas) {
      super.draw(canvas);
      int width = this.getWidth();
      int height = this.getHeight();
      if (this.insets != null && this.insetForeground != null) {
         int saveCount = canvas.save();
         // Shift by the scroll offset so the strips stay fixed to the visible area rather than
         // moving with scrolled content.
         canvas.translate((float)this.getScrollX(), (float)this.getScrollY());
         this.tempRect.set(0, 0, width, this.insets.top);
         this.insetForeground.setBounds(this.tempRect);
         this.insetForeground.draw(canvas);
         this.tempRect.set(0, height - this.insets.bottom, width, height);
         this.insetForeground.setBounds(this.tempRect);
         this.insetForeground.draw(canvas);
         // Side strips span only between the top and bottom strips, so corners are painted once.
         // With width 1080, height 1920 and insets = (0, 63, 0, 126), top is 0,0 to 1080,63 and bottom
         // is 0,1794 to 1080,1920. The zero-width left strip draws nothing.
         this.tempRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
         this.insetForeground.setBounds(this.tempRect);
         this.insetForeground.draw(canvas);
         this.tempRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
         this.insetForeground.setBounds(this.tempRect);
         this.insetForeground.draw(canvas);
         canvas.restoreToCount(saveCount);
      }

   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (this.insetForeground != null) {
         // As callback, this view is invalidated when the drawable changes. The callback is
         // cleared on detach so the drawable stops referring to the view.
         this.insetForeground.setCallback(this);
      }

   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (this.insetForeground != null) {
         this.insetForeground.setCallback(null);
      }

   }
}
