/*
 * Decodes images scaled down so their pixel count stays near the screen's. A first decode reads
 * only the bounds. computeInitialSampleSize and computeSampleSize then turn those bounds into a
 * sample factor, and a second decode builds the bitmap at that factor. For files, getRotateSize
 * reads the EXIF orientation and rotation turns the decoded bitmap upright. Running out of memory
 * is printed and returned as null.
 */
package com.solritia.android.framework.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Display;

import java.io.File;

public class BitmapHandler {
    /**
     * Picks the sample factor range for a decode. lowerBound is the smallest factor that keeps
     * w*h/factor² within maxNumOfPixels; upperBound is the largest factor that keeps both sides at
     * least minSideLength. -1 disables either limit. Example: for 4000x3000 with a 1,000,000 pixel
     * cap, sqrt(12) = 3.46, which rounds up to 4.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        // 128 is the cap when no minimum side is given. With a minimum of 500 on a 4000x3000
        // image, the result is min(floor(8), floor(6)) = 6.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // Both decode methods here pass only a pixel cap, so they always reach the lowerBound
        // branch.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    
    /**
     * Rounds the initial factor up to the next power of two when it is 8 or less, otherwise up to
     * the next multiple of 8. For example, 3 becomes 4 and 10 becomes 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Integer division does the rounding: (10 + 7) / 8 * 8 = 2 * 8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static Bitmap decodeByteArray(Activity context, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
        // computeSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Display display = context.getWindowManager().getDefaultDisplay();
        // The cap is the screen area. For a 1080x1920 screen (2,073,600 pixels) and a 4000x3000
        // image, sqrt(5.79) = 2.41 ceils to 3, which rounds to 4.
        options.inSampleSize = computeSampleSize(options, -1,
                display.getWidth() * display.getHeight());
        // Must be reset, or the next decode again returns bounds only and no bitmap.
        options.inJustDecodeBounds = false;

        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            System.out.println("OutOfMemoryError length = " + data.length);
        } catch (Exception e) {
            System.out.println("Exception = " + e.getMessage());
        }
        return null;
    }

    
    /**
     * Follows the same two-pass decode as decodeByteArray, then applies the file's EXIF rotation.
     */
    public static Bitmap decodeFile(Activity activity, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        Display display = activity.getWindowManager().getDefaultDisplay();
        options.inSampleSize = computeSampleSize(options, -1,
                display.getWidth() * display.getHeight());
        options.inJustDecodeBounds = false;

        try {
            int rotateSize = getRotateSize(new File(fileName));
            if(rotateSize == 0){
                return BitmapFactory.decodeFile(fileName, options);
            }else{
                // Rotation runs on the already subsampled bitmap, so the extra copy it makes is
                // also screen-bounded.
                return rotation(BitmapFactory.decodeFile(fileName, options), rotateSize);
            }
        } catch (OutOfMemoryError e) {
            System.out.println("OutOfMemoryError = " + fileName);
        }
        return null;
    }
    
    /**
     * 获取图片的旋转角
     */
    public static int getRotateSize(File file) {
        // EXIF values other than the three rotations, including flipped and transposed ones, give
        // 0, and so does any failure to read the file.
        int result = 0;
        try {
            ExifInterface exif = null;
            exif = new ExifInterface(file.getAbsolutePath());

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                result = 0;
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
                result = 0;
                break;
            default:
                result = 0;
                break;
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 旋转图片
     * 
     * @param bm
     *            原图片Bitmap
     * @param orientationDegree
     *            旋转角
     */
    public static Bitmap rotation(Bitmap bm, final int orientationDegree) {
        int w = bm.getWidth();
        int h = bm.getHeight();

        // When a rotation matrix is passed, createBitmap sizes the result to the rotated bounds,
        // so 90 and 270 swap width and height. Passing true filters the pixels while transforming.
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);

        return Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
    }
}
