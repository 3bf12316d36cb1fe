/*
 * An ImageView that shows an image fetched from an http URL, setting the image content rather than
 * the background. The URL is first looked up in the file cache, and a hit is shown at once.
 * Otherwise a GET request goes through the handler registered under ghw.request; a decoded
 * response is shown and its raw bytes are cached under the URL. In both cases the optional load
 * listener receives the view and the bitmap.
 */
package com.solritia.android.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solritia.android.framework.Commander;
import com.solritia.android.framework.request.RequestCallback;
import com.solritia.android.framework.request.RequestHandler;
import com.solritia.android.framework.request.RequestObject;
import com.solritia.android.framework.utility.GHWFileHandler;

public class GHWImageView extends ImageView {



    public GHWImageView(Context context) {
        super(context);
    }

    public GHWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GHWImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    View.OnClickListener listener=null;
    /**
     * Same conversion as in GHWButton: a BitmapDrawable returns its bitmap, and other drawables
     * are drawn at their intrinsic size, which must be positive.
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

    public void setBackgroundDrawable(String url){
        // A null, empty or non-http URL leaves the view unchanged, and the listener is not called.
        if(url == null || url.length()==0){
            return;
        }

        if(!url.substring(0,4).equals("http")){
            return;
        }

        Bitmap bitmap = GHWFileHandler.bitmapByCacheName(getContext(),url);
        if(bitmap!=null){
            this.setImageDrawable(new BitmapDrawable(this.getContext().getResources(),bitmap));
            // On a cache hit the listener is called synchronously, before this method returns.
            if(this.onLoadImageLisener!=null){
                this.onLoadImageLisener.didImageViewLoadImage(this,bitmap);
            }

            return;
        }

        // Unlike GHWButton, this uses the shared handler registered with Commander under this
        // name, cast to RequestHandler.
        RequestHandler request = (RequestHandler) Commander.instance().handlerWithName("ghw.request");
        RequestObject object = new RequestObject();
        object.setUrl(url);
        object.setMethod(RequestObject.METHOD.GET);

        request.request(object, new RequestCallback() {
            @Override
            public void detectRequestStatus(RequestHandler requestHandler, RequestStatus status) {
                if(status==RequestStatus.Finish){
                    byte[] data = requestHandler.getReveiveOutputStream().toByteArray();
                    // If the bytes do not decode, nothing is shown, cached or reported.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if(bitmap!=null){
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(),bitmap);
                        // The raw response bytes, not a re-encoded bitmap, are written to the
                        // cache, so the next call finds them under the same URL.
                        GHWFileHandler.writeToCacheFile(getContext(),requestHandler.getReveiveOutputStream(),url);
                        GHWImageView.this.setImageDrawable(bitmapDrawable);
                        if(GHWImageView.this.onLoadImageLisener!=null){
                            GHWImageView.this.onLoadImageLisener.didImageViewLoadImage(GHWImageView.this,bitmap);
                        }
                    }
                }
            }
        });
    }


    public interface OnLoadImageLisener{
        public void didImageViewLoadImage(GHWImageView imageView,Bitmap bitmap);
    }

    /**
     * Only one listener is held at a time, and setting null stops the callbacks.
     */
    private OnLoadImageLisener onLoadImageLisener = null;

    public void setOnLoadImageLisener(OnLoadImageLisener onLoadImageLisener) {
        this.onLoadImageLisener = onLoadImageLisener;
    }
}
