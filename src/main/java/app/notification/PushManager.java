/*
 * Lazily created singleton that configures the OneSignal push SDK. init runs once per instance and
 * is skipped for a null Application. It takes the app id from stored push settings, or falls back
 * to a string resource and saves it. It also registers a handler that turns an opened notification
 * into a LinkTarget and starts HomeActivity with it under the "BUNDLE_DPLINK" extra.
 * clearNotifications and the opened handler only exist once init has run, and setCardNumber sends
 * a user tag only when the number changes.
 */
package app.notification;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import app.prefs.PushSettings;
import app.user.UserInfo;
import app.promo.LinkParser;
import app.promo.LinkTarget;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class PushManager {
    private boolean initialized = false;
    private String cardNumber = "";

    private static PushManager instance = null;
    private PushManager(){}

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void clearNotifications() {
        if (initialized){
            OneSignal.clearOneSignalNotifications();
        }
    }

    public void init(Application app){
        if (app == null) {
            return;
        }
        if (!initialized){
            String appid = PushSettings.getAppId(app);
            if (appid == null) {
                appid = app.getResources().getString(R.string.onesignal_appid);
                PushSettings.saveAppId(app, appid);
            }
            // The app id must be set before initWithContext. The settings after it keep the
            // subscription when the user disables notifications, pause in-app messages and turn
            // off location sharing.
            OneSignal.setAppId(appid);
            OneSignal.initWithContext(app);
            OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(app));
            OneSignal.unsubscribeWhenNotificationsAreDisabled(false);
            OneSignal.pauseInAppMessages(true);
            OneSignal.setLocationShared(false);
            initialized = true;
            // Stores the inverse of areNotificationsEnabled, so the saved state is true when
            // notifications are turned off.
            UserInfo.setPushState(app, !OneSignal.getDeviceState().areNotificationsEnabled());
        }
    }

    public void setCardNumber(String number) {
        // cardNumber starts as "", so the first non-empty number is always sent, and repeated
        // calls with the same number send nothing.
        if (!cardNumber.equals(number)) {
            OneSignal.sendTag("cardno", number);
            cardNumber = number;
        }
    }

    private class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
        private final Application application;

        public NotificationOpenedHandler(Application application) {
            this.application = application;
        }
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            try {
                // Used whenever the additional data has no non-empty "deepLink" value, so an
                // opened notification always yields some link built from its own id.
                String fallback = "notification/message;" + result.getNotification().getNotificationId();
                JSONObject data = result.getNotification().getAdditionalData();
                LinkTarget target = null;
                Log.e("Notification","res = " + data.toString());
                if (data.has("deepLink") && data.getString("deepLink").length() > 0) {
                    String deepLink = data.getString("deepLink");

                    if (deepLink != "") {
                        target = LinkParser.parse(deepLink);
                    }
                    else {
                        target = LinkParser.parse(fallback);
                    }
                }  else {
                    target = LinkParser.parse(fallback);
                }


                Intent intent = new Intent(application, HomeActivity.class);
                intent.putExtra("BUNDLE_DPLINK", target);
                // NEW_TASK is required to start an activity from an Application context, and
                // CLEAR_TASK together with it replaces the existing task with a fresh
                // HomeActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent);
            } catch (Exception ex) {
                // Any failure, including absent additional data, is only printed, and no activity
                // is started.
                ex.printStackTrace();
            }
        }
    }
}
