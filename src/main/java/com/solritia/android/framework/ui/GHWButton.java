/*
 * A Button that can take its background from an http URL, and that wraps any sized background
 * drawable in a state list with a darkened pressed look. The URL setter first asks getCacheBitmap
 * for a cached copy and prefers the shrunk one. Otherwise it downloads the image with a GET
 * request, shrinks it to the button's size, caches both the shrunk PNG and the raw bytes, and
 * hands the result to the Drawable setter. That setter reads selectedImageResId. setSelectedImage
 * casts the current background to StateListDrawable, so a sized drawable must already have been
 * set.
 */
package com.solritia.android.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solritia.android.framework.request.RequestCallback;
import com.solritia.android.framework.request.RequestHandler;
import com.solritia.android.framework.request.RequestObject;
import com.solritia.android.framework.utility.BitmapHandler;
import com.solritia.android.framework.utility.GHWFileHandler;

import java.io.ByteArrayOutputStream;

public class GHWButton extends Button {
    View.OnClickListener listener=null;
    private int selectedImageResId = 0;
    /**
     * Appended to the URL to name the cache entry of the shrunk copy, which keeps it apart from
     * the raw download cached under the bare URL.
     */
    private String smallImageSuffix = "@@";

    public GHWButton(Context context) {
        super(context);
    }

    public void setBackgroundDrawable(String url){
        // An empty URL, or one whose first four characters are not http, returns at once and
        // leaves the background unchanged.
        if(url.length()==0){
            return;
        }

        if(!url.substring(0,4).equals("http")){
            return;
        }

        // A cache hit is applied at once and no request is made.
        Bitmap cacheBitmap = getCacheBitmap(url);
        if(cacheBitmap!=null){
            this.setBackgroundDrawable(new BitmapDrawable(this.getResources(),cacheBitmap));
            return;
        }


        // Each call creates its own RequestHandler, and the callback below runs when the request
        // reports a status.
        RequestHandler request = new RequestHandler();
        RequestObject object = new RequestObject();
        object.setUrl(url);
        object.setMethod(RequestObject.METHOD.GET);
        request.request(object, new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler requestHandler, RequestStatus status) {
                // Only the Finish status is handled; every other status leaves the button as it
                // is.
                if(status==RequestStatus.Finish){
                    byte[] data = requestHandler.getReveiveOutputStream().toByteArray();
                    // The context is cast to Activity, so the button must live in an Activity
                    // context. A body that does not decode returns before anything is cached.
                    Bitmap bitmap = BitmapHandler.decodeByteArray((Activity) getContext(),data);
                    if(bitmap == null){
                        return;
                    }

                    int originWidth = bitmap.getWidth();
                    int originHeight = bitmap.getHeight();
                    try {
                        // shrink the image to fit the button, keeping its aspect ratio
                        if(originWidth>getWidth() || originHeight>getHeight()){
                            int width = originWidth;
                            int height = originHeight;
                            // Width is fitted first, then height. A 400x200 image on a 100x100
                            // button gets scale 4 and becomes 100x50, which already fits. A
                            // 200x400 image becomes 100x200, then the height step divides by 2 to
                            // give 50x100.
                            if(originWidth>getWidth()){
                                float scale = (float) originWidth/(float)getWidth();
                                width = getWidth();
                                height = (int) (originHeight/scale);
                            }
                            if(height>getHeight()){
                                float scale = (float) height /(float) getHeight();
                                height = getHeight();
                                width = (int) (width/scale);
                            }
                            // Before layout, getWidth and getHeight are 0, so the scale is
                            // infinite and both sizes collapse to 0. createScaledBitmap then
                            // throws, the empty catch swallows it, no shrunk copy is cached, and
                            // the full-size bitmap is used.
                            bitmap = Bitmap.createScaledBitmap(bitmap, width,height,false);

                            requestHandler.getReveiveOutputStream();
                            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality of 100 has no effect. The encoded
                            // bytes are cached under the suffixed name, which getCacheBitmap
                            // checks first.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
                            String name = url+GHWButton.this.smallImageSuffix;
                            GHWFileHandler.writeToCacheFile(getContext(),bitmapStream,name);
                        }
                    }
                    catch (Exception e){

                    }


                    if(bitmap!=null){
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(),bitmap);
                        // The raw response bytes are cached under the bare URL even when a shrunk
                        // copy was written. The bitmap goes through the Drawable setter so it gets
                        // the pressed state list.
                        GHWFileHandler.writeToCacheFile(getContext(),requestHandler.getReveiveOutputStream(),url);
                        GHWButton.this.setBackgroundDrawable(bitmapDrawable);
                    }
                }
            }
        });
    }

    public GHWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GHWButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drawables with no intrinsic size, such as colors or gradients, are set as they are, without
     * any pressed state. Null removes the background.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        if(d==null || d.getIntrinsicWidth()<=0 || d.getIntrinsicHeight()<=0){
            super.setBackgroundDrawable(d);
            return;
        }

        // getCurrent picks the image shown in the drawable's present state, so a state list is
        // flattened to one image before darkening.
        Bitmap b = drawableToBitmap(d.getCurrent());

        // A mutable ARGB_8888 copy lets the canvas draw into it without touching the source
        // bitmap, which may be the one held by d.
        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        // Multiplying by 0xA7 per channel scales each colour to about 65 percent (167/255).
        // Drawing the bitmap onto itself through this paint darkens the copy in place.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(0XFFA7A7A7, PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(filter);
        c.drawBitmap(bitmap, 0, 0, paint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        StateListDrawable drawable = new StateListDrawable();
        // A state list uses the first entry that matches, so the order decides what shows. Pressed
        // or focused while enabled shows the darkened copy, and enabled and selected shows the
        // selected image. Other enabled states show the original, focused while disabled shows the
        // darkened copy, and anything else shows the original. Pressed wins over selected because
        // it comes first.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, bitmapDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, bitmapDrawable);
        BitmapDrawable selectedImage = bitmapDrawable;
        if(this.selectedImageResId!=0){
            // The resource must be a bitmap, since it is cast to BitmapDrawable. With no id set,
            // selected looks the same as pressed.
            selectedImage = (BitmapDrawable) getContext().getResources().getDrawable(this.selectedImageResId);
        }
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},selectedImage) ;
        drawable.addState(new int[]{android.R.attr.state_enabled}, d);
        drawable.addState(new int[]{android.R.attr.state_focused}, bitmapDrawable);
        drawable.addState(new int[]{}, d);


        super.setBackgroundDrawable(drawable);
    }

    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, which must be positive for createBitmap to succeed.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Tries the shrunk copy's name first, then the raw download under the bare URL, and returns
     * null when neither is cached.
     */
    private Bitmap getCacheBitmap(String url){
        String name = url+GHWButton.this.smallImageSuffix;
        Bitmap cacheBitmap = GHWFileHandler.bitmapByCacheName(getContext(),name);
        System.out.println("XXX = "+name);
        if(cacheBitmap!=null){
            return cacheBitmap;
        }

        cacheBitmap = GHWFileHandler.bitmapByCacheName(getContext(),url);
        if(cacheBitmap!=null){
            return cacheBitmap;
        }
        return null;
    }

    public int getSelectedImage() {
        return selectedImageResId;
    }

    /**
     * Zero is ignored and the button is returned unchanged. Otherwise the id is stored for later
     * Drawable setter calls and added as the selected entry of the current state list. The list is
     * then set again, which sends it back through the Drawable override.
     */
    public GHWButton setSelectedImage(int selectedImage) {
        if(selectedImage!=0){
            this.selectedImageResId = selectedImage;
            StateListDrawable drawable = (StateListDrawable) this.getBackground();
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, getContext().getResources().getDrawable(this.selectedImageResId));
            this.setBackgroundDrawable(drawable);
        }
        return this;
    }
}
