/*
 * Keeps the member's identity, card, log-in state and app settings in one private preference file,
 * with each accessor reading or writing its own key. Many getters read the same ID_NO key and
 * differ only in returning "" or null when it is missing. Writes use apply, so later reads in the
 * process see a new value at once while it reaches disk later. clearUserInfo wipes the whole file,
 * settings included.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The member's stored identity and settings. The member's ID number is what every request
 * sends as IDNO, whichever getter the caller uses.
 */
public class UserInfo {
    private static final String PREFS = "user_info";
    private static final String ID_NO = "id_no";
    private static final String PHONE = "phone";
    private static final String BIRTHDAY = "birthday";
    private static final String NAME = "name";
    private static final String CARD_NO = "card_no";
    private static final String CARD_PIN = "card_pin";
    private static final String LOGGED_IN = "logged_in";
    private static final String VERIFIED = "verified";
    private static final String LAST_VERIFIED_TIME = "last_verified_time";
    private static final String STATUS = "status";
    private static final String VERSION_FLAG = "version_flag";
    private static final String APP_VERSION = "app_version";
    private static final String UPDATE_REQUESTED = "update_requested";
    private static final String NOTIFICATION_DATA = "notification_data";
    private static final String NOTIFICATION_ENABLED = "notification_enabled";
    private static final String PUSH_STATE = "push_state";

    /**
     * Every accessor goes through this one file, so clearUserInfo reaches all the keys below.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Stores who logged in or registered. */
    public static void saveMember(Context context, String idNo, String phone, String birthday, String name) {
        // SharedPreferences removes a key written with a null value; the log-in path passes null
        // for name, so getUserName then returns "".
        prefs(context).edit().putString(ID_NO, idNo).putString(PHONE, phone).putString(BIRTHDAY, birthday)
                .putString(NAME, name).apply();
    }

    public static void clearUserInfo(Context context) {
        // Removes every key in this file, not only the identity: the log-in and verified flags,
        // the card, version state, notification data and the notification switch, which reads as
        // true again. The app_prefs and push_settings files are left alone.
        prefs(context).edit().clear().apply();
    }

    /** Never null: callers upper-case it. */
    public static String getIdNo(Context context) {
        String id = get(context, ID_NO);
        return id == null ? "" : id;
    }

    public static String getIdNumber(Context context) {
        return getIdNo(context);
    }

    /** Null while no member is stored. */
    public static String getMemberId(Context context) {
        // Same key as getIdNo, but null when it is missing; getUserId, getToken and getAnalyticsId
        // below return this same value.
        return get(context, ID_NO);
    }

    public static String getUserId(Context context) {
        return get(context, ID_NO);
    }

    public static String getToken(Context context) {
        return get(context, ID_NO);
    }

    public static String getAnalyticsId(Context context) {
        return get(context, ID_NO);
    }

    public static String getPhoneNumber(Context context) {
        String phone = get(context, PHONE);
        // Empty when missing, whereas getMobile returns null for the same key.
        return phone == null ? "" : phone;
    }

    public static String getMobile(Context context) {
        return get(context, PHONE);
    }

    public static String getBirthday(Context context) {
        return get(context, BIRTHDAY);
    }

    /** Never null: the form posts send it; the log-in reply carries no name. */
    public static String getUserName(Context context) {
        String name = get(context, NAME);
        return name == null ? "" : name;
    }

    public static void saveCardInfo(Context context, String cardNo, String pin) {
        prefs(context).edit().putString(CARD_NO, cardNo).putString(CARD_PIN, pin).apply();
    }

    public static String getCardNo(Context context) {
        return get(context, CARD_NO);
    }

    public static String getCardNumber(Context context) {
        return get(context, CARD_NO);
    }

    /**
     * Holds the QR text that saveCardInfo received as pin; StartFragment draws its QR code from
     * it.
     */
    public static String getCardPin(Context context) {
        return get(context, CARD_PIN);
    }

    public static boolean isLoggedIn(Context context) {
        // False until setLoggedIn(true) runs, and false again after clearUserInfo.
        return prefs(context).getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public static void setVerified(Context context, boolean verified) {
        prefs(context).edit().putBoolean(VERIFIED, verified).apply();
    }

    /** -1 when never set. */
    public static long getLastVerifiedTime(Context context) {
        return prefs(context).getLong(LAST_VERIFIED_TIME, -1);
    }

    public static void setLastVerifiedTime(Context context, long time) {
        // Stored as given; getLastVerifiedTime hands back the same long in whatever unit the
        // caller used.
        prefs(context).edit().putLong(LAST_VERIFIED_TIME, time).apply();
    }

    public static void setPlates(Context context, String plate1, String plate2, String plate3) {
        prefs(context).edit().putString("plate1", plate1).putString("plate2", plate2).putString("plate3", plate3).apply();
    }

    public static void setStatus(Context context, String status) {
        put(context, STATUS, status);
    }

    /** Set when the server did not take the reported app version, so it is sent again. */
    public static void setNeedsVersionCheck(Context context, boolean needed) {
        prefs(context).edit().putBoolean(VERSION_FLAG, needed).apply();
    }

    public static boolean needsVersionCheck(Context context) {
        // False both when it was never set and after clearUserInfo.
        return prefs(context).getBoolean(VERSION_FLAG, false);
    }

    public static String getSavedAppVersion(Context context) {
        String version = get(context, APP_VERSION);
        // Empty rather than null when no version was saved.
        return version == null ? "" : version;
    }

    public static void saveAppVersion(Context context, String version) {
        put(context, APP_VERSION, version);
    }

    public static void setUpdateRequested(Context context, boolean requested) {
        prefs(context).edit().putBoolean(UPDATE_REQUESTED, requested).apply();
    }

    /** The read flags of the notifications; never null. */
    public static JSONArray getNotificationData(Context context) {
        try {
            // A missing key parses as "[]"; stored text that is not a JSON array yields a new
            // empty array, so that read loses the stored flags.
            return new JSONArray(prefs(context).getString(NOTIFICATION_DATA, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void setNotificationData(Context context, JSONArray data) {
        // Stores the array's JSON text, which the next getNotificationData parses back.
        put(context, NOTIFICATION_DATA, data.toString());
    }

    public static boolean isNotificationEnabled(Context context) {
        // True until it is set otherwise, including after clearUserInfo.
        return prefs(context).getBoolean(NOTIFICATION_ENABLED, true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(NOTIFICATION_ENABLED, enabled).apply();
    }

    public static void setPushState(Context context, boolean state) {
        prefs(context).edit().putBoolean(PUSH_STATE, state).apply();
    }
}
