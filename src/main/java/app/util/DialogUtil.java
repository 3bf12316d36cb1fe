/*
 * Builds alert dialogs through one builder, formats epoch-second times, crops bitmaps to squares
 * or circles, keeps string settings in the app_prefs file and checks three ID number formats with
 * a shared check-digit sum. The many methods with the same signature each delegate to one core
 * method (buildAlert, formatDate, currentSeconds or putPref), so a change made there reaches every
 * alias.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.ui2.UiUtils;

/**
 * Two-button message dialogs, date formatting and the app's small preference store. The
 * callers name the same helper several ways; each name below is one of theirs.
 */
public class DialogUtil {
    /**
     * This is a separate file from user_info, so UserInfo.clearUserInfo does not remove these
     * values.
     */
    private static final String PREFS = "app_prefs";

    /** Title and message, then the negative and the positive button with their listeners. */
    public static AlertDialog.Builder buildAlert(Activity activity, String title, String message, String negativeText,
                                                 String positiveText, DialogInterface.OnClickListener negativeListener,
                                                 DialogInterface.OnClickListener positiveListener) {
        // Because the dialog is not cancellable, the back key and taps outside do not close it;
        // only a button or dismiss does.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
        // A null text leaves that button out, so the same builder gives one-button or button-less
        // dialogs; text with a null listener gives a button that only closes the dialog.
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        if (positiveText != null) builder.setPositiveButton(positiveText, positiveListener);
        return builder;
    }

    public static AlertDialog createDialog(Activity activity, String title, String message, String negativeText,
                                           String positiveText, DialogInterface.OnClickListener negativeListener,
                                           DialogInterface.OnClickListener positiveListener) {
        return buildAlert(activity, title, message, negativeText, positiveText, negativeListener, positiveListener).create();
    }

    public static AlertDialog buildDialog(Activity activity, String title, String message, String negativeText,
                                          String positiveText, DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnClickListener positiveListener) {
        return createDialog(activity, title, message, negativeText, positiveText, negativeListener, positiveListener);
    }

    public static AlertDialog createAlertDialog(Activity activity, String title, String message, String negativeText,
                                                String positiveText, DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        return createDialog(activity, title, message, negativeText, positiveText, negativeListener, positiveListener);
    }

    public static AlertDialog showDialog(Activity activity, String title, String message, String negativeText,
                                         String positiveText, DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener positiveListener) {
        AlertDialog dialog = createDialog(activity, title, message, negativeText, positiveText, negativeListener, positiveListener);
        // Only this variant shows the dialog before returning it.
        dialog.show();
        return dialog;
    }

    /**
     * Returns the created dialog without showing it, as showTwoChoiceDialog, buildDialog and
     * createAlertDialog do; the caller must call show.
     */
    public static AlertDialog showDialogWithButtons(Activity activity, String title, String message, String negativeText,
                                                    String positiveText, DialogInterface.OnClickListener negativeListener,
                                                    DialogInterface.OnClickListener positiveListener) {
        return createDialog(activity, title, message, negativeText, positiveText, negativeListener, positiveListener);
    }

    public static AlertDialog showTwoChoiceDialog(Activity activity, String title, String message, String negativeText,
                                                  String positiveText, DialogInterface.OnClickListener negativeListener,
                                                  DialogInterface.OnClickListener positiveListener) {
        return createDialog(activity, title, message, negativeText, positiveText, negativeListener, positiveListener);
    }

    /** Formats a time given in epoch seconds. */
    public static String formatDate(long seconds, String pattern) {
        // Uses the device's default locale and time zone and a new formatter per call; 90 seconds
        // becomes 90000 ms, a minute and a half after the epoch.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    public static String formatTime(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    public static String formatTimestamp(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    public static String getCurrentDateTime() {
        return UiUtils.getCurrentDateTime();
    }

    public static long currentSeconds() {
        // Integer division drops the milliseconds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    /** Epoch seconds, the unit the callers scale their deadlines to. */
    public static long currentTime() {
        return currentSeconds();
    }

    /** ProdDetailAdapter calls this before it resets the action button; nothing is checked. */
    public static void checkStatus() {
    }

    /** The centred square of the bitmap, so it fills a square cell without stretching. */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a bitmap 300 wide and 200 high, size is 200 and the crop starts at x 50, y 0,
        // cutting 50 pixels from each side.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** A round copy of the bitmap, the shape of the floating button. */
    public static Bitmap transformBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 has an alpha channel, so the area outside the circle stays transparent in the
        // new bitmap.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels; the shader is placed from the bitmap's top-left corner,
        // so for a non-square bitmap the circle shows the top-left square, not the centre.
        paint.setShader(new android.graphics.BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP));
        // Centre and radius are half the shorter side, so the circle just touches the edges of the
        // square output.
        new android.graphics.Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static String getPref(Context context, String key) {
        // Null when the key was never stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putPref(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveObject(Context context, String key, String value) {
        putPref(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putPref(context, key, value);
    }

    public static void saveSetting(Context context, String key, String value) {
        putPref(context, key, value);
    }

    public static void setPreference(Context context, String key, String value) {
        putPref(context, key, value);
    }

    /** National ID: a letter, 1 or 2, seven digits and a check digit. */
    public static boolean isValidIdType1(String id) {
        // The id must be exactly ten characters with an upper-case first letter; a null id throws
        // a NullPointerException from matches.
        return id.matches("[A-Z][12]\\d{8}") && hasValidCheckDigit(id, id.charAt(1) - '0');
    }

    /** Old resident certificate: a letter, A to D, seven digits and a check digit. */
    public static boolean isValidIdType2(String id) {
        // The second letter maps through ID_LETTERS to 10 to 13, and only its units digit is kept,
        // so A to D count as 0 to 3.
        return id.matches("[A-Z][A-D]\\d{8}") && hasValidCheckDigit(id, (ID_LETTERS.indexOf(id.charAt(1)) + 10) % 10);
    }

    /** New resident certificate: a letter, 8 or 9, seven digits and a check digit. */
    public static boolean isValidIdType3(String id) {
        return id.matches("[A-Z][89]\\d{8}") && hasValidCheckDigit(id, id.charAt(1) - '0');
    }

    /** A letter counts as 10 + its index here. */
    private static final String ID_LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    private static boolean hasValidCheckDigit(String id, int second) {
        // All 26 letters A to Z appear in ID_LETTERS, so after the regex check indexOf never
        // returns -1; A gives 10.
        int letter = ID_LETTERS.indexOf(id.charAt(0)) + 10;
        // The two digits of the letter value get weights 1 and 9 and the second character gets
        // weight 8; for letter A (10) that is 1 + 0.
        int sum = letter / 10 + letter % 10 * 9 + second * 8;
        for (int i = 2; i < 9; i++) {
            // Characters two to eight get weights 7 down to 1.
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        // The check digit has weight 1, and the id passes when the whole sum ends in 0.
        return (sum + id.charAt(9) - '0') % 10 == 0;
    }
}
