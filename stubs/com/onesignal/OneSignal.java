/*
 * Stand-in for the OneSignal push SDK (not served; a push service is not rebuilt). It keeps the
 * calls PushManager and SettingsFragment make, reaches no server, records the tags sent and the
 * push-disabled state, and lets a test hand in a tapped notification with notificationOpened().
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static class DeviceState {
        public boolean areNotificationsEnabled() {
            return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    private static Context context;
    private static OSNotificationOpenedHandler openedHandler;
    private static boolean pushDisabled;
    private static final Map<String, String> tags = new HashMap<>();

    public static void setAppId(String id) {
    }

    public static void initWithContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
    }

    public static void pauseInAppMessages(boolean pause) {
    }

    public static void setLocationShared(boolean enable) {
    }

    public static DeviceState getDeviceState() {
        return new DeviceState();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    /** Removes the notifications this app has shown. */
    public static void clearOneSignalNotifications() {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    /** Delivers a tapped notification to the registered handler, as the SDK does when the user opens one. */
    public static void notificationOpened(String notificationId, JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(notificationId, additionalData)));
        }
    }

    public static Map<String, String> getSentTags() {
        return tags;
    }

    public static boolean isPushDisabled() {
        return pushDisabled;
    }
}
