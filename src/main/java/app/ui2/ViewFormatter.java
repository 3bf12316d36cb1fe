package app.ui2;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Clears what was shown for the member who is being forgotten.
 */
public class ViewFormatter {
    public static void reset(Activity activity) {
        // The images loaded for that member are dropped from memory and disk.
        ImageLoader imageLoader = UiUtils.getImageLoader(activity);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }
}
