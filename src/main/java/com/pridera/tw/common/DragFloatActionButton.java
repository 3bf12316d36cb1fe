/*
 * Floating action button that the user can drag around inside its parent view and that still
 * reports a click for a short tap. Its own touch listener records the press point and moves the
 * view on each move event. On release, it tells a drag from a click by the distance travelled. Its
 * image can be replaced from a URL through the shared image loader, falling back to a processed
 * copy of a bundled logo.
 */
package com.pridera.tw.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridera.tw.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.util.DialogUtil;
import app.ui2.UiUtils;

public class DragFloatActionButton extends FloatingActionButton implements View.OnTouchListener {

    private final String TAG = "DragFloatActionButton";
    private final Bitmap defaultBitmap;
    private final boolean enabled;
    private final Context context;
    private float offsetX, offsetY;
    private float downRawX, downRawY;
    private ImageLoader imageLoader;
    private int statusHeight;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Decoded once here so the loader callback can fall back to it without reading resources
        // again.
        defaultBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.logo_m);
        enabled = false;
        this.context = context;
        init();
    }

    private void init() {
        // A transparent tint and zero elevation leave only the icon visible, with no button disc
        // or shadow.
        setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        setCompatElevation(0);

        setOnTouchListener(this);
        imageLoader = UiUtils.getImageLoader(context);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            // The offset from the finger to the view's top-left corner stays fixed during the
            // drag, so the button does not jump under the finger.
            offsetX = view.getX() - downRawX;
            offsetY = view.getY() - downRawY;
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {

            View viewParent = (View) view.getParent();
            int selfWidth = view.getWidth();
            int selfHeight = view.getHeight();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            // Keep the button inside its parent while dragging
            float desX = Math.min(parentWidth - selfWidth, Math.max(0, event.getRawX() + offsetX));
            // Example: parent width 1080, button 168, finger raw x 1000 with offset -40 gives 960,
            // which is clamped to 1080 - 168 = 912. A negative result is clamped to 0.
            float desY = Math.min(parentHeight - selfHeight, Math.max(0, event.getRawY() + offsetY));

            // A zero-duration animation places the view at the given x and y at once.
            view.animate()
                    .x(desX)
                    .y(desY)
                    .setDuration(0)
                    .start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upRawX = event.getRawX();
            float upRawY = event.getRawY();
            float dX = upRawX - downRawX;
            float dY = upRawY - downRawY;
            // A release close to the press point counts as a click
            if (Math.abs(dX) < 10 && Math.abs(dY) < 10) {
                return performClick();
            } else {
                return true;
            }
        }
        // Other actions, such as cancel, go to the button's own touch handling.
        return super.onTouchEvent(event);
    }

    public void setImageFromURL(String url) {
        Log.e("Float", url);
        DragFloatActionButton button = this;
        imageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage == null) {
                    Log.e("Error", "no img");
                    button.setImageBitmap(DialogUtil.transformBitmap(defaultBitmap));
                } else {
                    button.setImageBitmap(loadedImage);
                }
                // The button is hidden and shown again after every load, whether or not an image
                // arrived.
                button.hide();
                button.show();
            }
        });
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
        Log.e("toolbarHeight---->",this.statusHeight+"");

    }


}
