/*
 * Static Android helpers: dialog builders, image loader setup, date formatting, asset reading,
 * JSON access, and network and email checks. The dialog methods funnel into two builders:
 * showAlertDialog, showAlertDialogWithView, showAlertDialogWithTwoListeners and
 * showAlertDialogWithMessage resolve a string id where given and end in showCustomAlertDialog,
 * while showMessageDialog feeds showMessageDialogWithButton. Every dialog method creates and shows
 * its dialog before returning, so callers must be on the UI thread with a context that can host a
 * window. The image loader is a process-wide singleton that is configured only on the first
 * initImageLoader call.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiUtils {

    // Shrinks the text size step by step until the text fits in maxLines
    public static void fitTextToLines(final TextView textView, final int maxTextSize, final int maxLines) {
        // Posting runs the check later on the view's message queue rather than immediately, so the
        // line count can reflect the size set in the previous pass; with maxTextSize 20 and text
        // that overflows, the sizes tried are 20, 19, 18 and so on, one post per step.
        textView.post(new Runnable() {
            @Override
            public void run() {
                // The size only changes while the text overflows; once it fits, no further pass is
                // posted, so text that already fits keeps its current size.
                if (textView.getLineCount() > maxLines) {
                    textView.setTextSize( maxTextSize );
                    fitTextToLines(textView, maxTextSize - 1, maxLines);
                }
            }
        });
    }

    public static float dpToPx(final Context context, final int dp) {
        // Scales by the display density; for example, 10 dp on a screen with density 2.0 gives
        // 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getCurrentDateTime() {
        // Year, month and day run together, then a space and 24-hour time with seconds, formatted
        // in the default locale.
        return UiUtils.formatDate("yyyyMMdd HH:mm:ss");
    }

    public static String getCurrentTime() {
        return UiUtils.formatDate("HH:mm");
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static DisplayImageOptions createDisplayOptions(ImageScaleType imageScaleType) {
        // A fresh options object on each call, caching in memory and on disk; RGB_565 stores two
        // bytes per pixel and drops the alpha channel.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(imageScaleType)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static ImageLoader getImageLoader(Context context) {
        // Returns the shared loader, initializing it first if no earlier call has done so.
        return UiUtils.initImageLoader(context, ImageScaleType.IN_SAMPLE_INT);
    }

    public static ImageLoader initImageLoader(Context context, ImageScaleType imageScaleType) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Once initialized, later calls return the existing instance unchanged, keeping the
        // defaults from the first call.
        if (!imageLoader.isInited()) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(10)
                    .showImageOnFail(null)
                    .showImageForEmptyUri(null)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .handler(new Handler())
                    .build();
            imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build());
        }
        return imageLoader;
    }

    private static String formatDate(String format) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String readAssetAsString(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        String result = null;
        // try-with-resources closes the asset stream on both success and failure; if opening or
        // reading fails, result stays null, so callers must handle a null return.
        try (InputStream is = assetManager.open(fileName)) {
            int len;
            // read returns -1 at end of stream, which stops the loop; bytes are gathered first and
            // decoded once, so a multi-byte UTF-8 character split across two 4096-byte chunks
            // still decodes correctly.
            while ((len = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            result = new String(outputStream.toByteArray(), "UTF8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasValue(JSONObject obj, String key) {
        // A key that is present but mapped to JSON null counts as having no value.
        return obj.has(key) && !obj.isNull(key);
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static boolean isValidEmail(String target) {
        Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = emailPattern.matcher(target);
        return matcher.matches();
    }

    public static String[] toStringArray(JSONArray array) throws JSONException {
        // Elements keep their array order; if any element fails, JSONException propagates and no
        // partial array is returned.
        String[] arr = new String[array.length()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = array.getString(i);
        }
        return arr;
    }

    public static AlertDialog showAlertDialog(Context context, int messageId, int cancelButtonText, int okButtonText, OnClickListener onClick) {
        return UiUtils.showAlertDialogWithView(context, null, messageId, cancelButtonText, okButtonText, onClick);
    }

    public static AlertDialog showAlertDialogWithView(Context context, View dialogView, int messageId, int cancelButtonText, int okButtonText, OnClickListener onClick) {
        // -1 means no message; any other id is resolved to its string here, before delegating.
        String message = messageId != -1 ? context.getResources().getString(messageId) : null;
        return UiUtils.showAlertDialogWithMessage(context, dialogView, message, cancelButtonText, okButtonText, onClick);
    }

    public static AlertDialog showAlertDialogWithTwoListeners(Context context, View dialogView, int messageId, int cancelButtonText, int okButtonText, OnClickListener onPositiveClick, OnClickListener onNegativeClick) {
        String message = messageId != -1 ? context.getResources().getString(messageId) : null;
        // The listeners swap places here: the first listener becomes the positive button's and
        // the second the negative one's.
        return showCustomAlertDialog(context, dialogView, message, cancelButtonText, okButtonText, onNegativeClick, onPositiveClick);
    }

    public static AlertDialog showAlertDialogWithMessage(Context context, View dialogView, String message, int cancelButtonText, int okButtonText, OnClickListener onClick) {
        // With no negative listener, the cancel button, if its id is not -1, only dismisses the
        // dialog.
        return showCustomAlertDialog(context, dialogView, message, cancelButtonText, okButtonText, null, onClick);
    }

    /**
     * -1 for either text id leaves that button out, except that a positive listener combined with
     * okButtonText -1 falls back to the default OK label; with both ids -1 and no positive
     * listener, the dialog has no buttons at all.
     */
    public static AlertDialog showCustomAlertDialog(Context context, View dialogView, String message, int negativeText, int okButtonText, OnClickListener onNegativeClick, OnClickListener onPositiveClick) {
        Builder builder = new Builder(context);
        // A cancelable dialog can also be closed with the back key, which matters when no button
        // is shown.
        builder.setCancelable(true);
        if (message != null) {
            builder.setMessage(message);
        }
        if (dialogView != null) {
            builder.setView(dialogView);
        }
        if (negativeText != -1) {
            if (onNegativeClick == null) {
                builder.setNegativeButton(negativeText, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNegativeButton(negativeText, onNegativeClick);
            }
        }
        // A positive listener always yields a positive button; without one, the button appears
        // only when okButtonText is a real id, and it merely dismisses.
        if (onPositiveClick != null) {
            if (okButtonText != -1) {
                builder.setPositiveButton(okButtonText, onPositiveClick);
            } else {
                builder.setPositiveButton(ResourceIds.okButtonText, onPositiveClick);
            }
        } else if (okButtonText != -1) {
            builder.setPositiveButton(okButtonText, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message, boolean hasCancel, OnClickListener listener) {
        // A null okText makes the positive button use the default OK label.
        return UiUtils.showMessageDialogWithButton(context, title, message, hasCancel, null, listener);
    }

    public static AlertDialog showMessageDialogWithButton(Context context, String title, String message, boolean hasCancel, String okText, OnClickListener listener) {
        Builder builder = new Builder(context);
        // The back key does not close this dialog, so it closes only through its buttons.
        builder.setCancelable(false);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        if (hasCancel) {
            builder.setNegativeButton(ResourceIds.cancelButtonText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Both branches add a positive button, so the dialog can always be closed even when the
        // cancel button is off.
        if (listener != null) {
            if (okText != null) {
                builder.setPositiveButton(okText, listener);
            } else {
                builder.setPositiveButton(ResourceIds.okButtonText, listener);
            }
        } else {
            builder.setPositiveButton(ResourceIds.okButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void showMessageAndFinish(final Activity activity, final boolean finish, String title, String message) {
        Builder builder = new Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        // When finish is false, the button just closes the dialog, because AlertDialog dismisses
        // itself after any button's listener runs.
        builder.setPositiveButton(ResourceIds.okButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    activity.finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showMessage(Context context, String title, String message) {
        Builder builder = new Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        // A null listener still gives a working OK button, since the dialog dismisses itself on
        // any button click.
        builder.setPositiveButton(ResourceIds.okButtonText, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showFormattedMessageAndFinish(Activity activity, boolean finish, String title, String errId) {
        // The error format receives title as its first argument and errId as its second, and the
        // dialog itself has no title; a format of "%1$s (%2$s)" with "Load failed" and "E12" would
        // show "Load failed (E12)".
        showMessageAndFinish(activity, finish, null, String.format(activity.getString(ResourceIds.errorMessageFormat), new Object[]{title, errId}));
    }

}
