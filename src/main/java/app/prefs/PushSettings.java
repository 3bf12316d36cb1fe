package app.prefs;

import android.content.Context;

/**
 * The push service's app id, kept once it has been read from the resources.
 */
public class PushSettings {
    private static final String PREFS = "push_settings";
    private static final String APP_ID = "app_id";

    /** Null while none is stored. */
    public static String getAppId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(APP_ID, null);
    }

    public static void saveAppId(Context context, String appId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(APP_ID, appId).apply();
    }
}
