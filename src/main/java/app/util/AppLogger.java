/*
 * Sends debug and error messages to the Android log, always under the tag PrideRa.
 */
package app.util;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "PrideRa";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
