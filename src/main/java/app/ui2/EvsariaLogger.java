/*
 * Sends error messages to Android's error log under the fixed tag EvsariaUtil.
 */
package app.ui2;

import android.util.Log;

public class EvsariaLogger {
    public static void logError(String message) {
        Log.e("EvsariaUtil", message);
    }
}
