package app.notification;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import app.prefs.PushSettings;
import app.prefs.UserInfo;
import app.promo.LinkParser;
import app.promo.LinkTarget;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.onesignal.E0_2;
import com.onesignal.h1_2;

import org.json.JSONObject;

/**
 * Lazily created singleton; getInstance uses no locking.
 */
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

    /**
     * Does nothing before init has completed.
     */
    public void clearNotifications() {
        if (initialized){
            h1_2.F();
        }
    }

    /**
     * A null app is ignored, and the setup runs only once per instance. A stored app id takes
     * precedence; the resource value is used and saved only when none is stored.
     */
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
            h1_2.I1(appid);
            h1_2.Q0(app);
            h1_2.M1(new NotificationReceivedHandler(app));
            h1_2.Y1(false);
            h1_2.k1(true);
            h1_2.L1(false);
            initialized = true;
            UserInfo.setPushState(app, !h1_2.b0().a());
        }
    }

    public void setCardNumber(String number) {
        // cardNumber starts as "", so the first non-empty number is always sent, and repeating the
        // same number sends nothing.
        if (!cardNumber.equals(number)) {
            h1_2.F1("cardno", number);
            cardNumber = number;
        }
    }

    private class NotificationReceivedHandler implements h1_2.F_2 {
        private final Application application;

        public NotificationReceivedHandler(Application application) {
            this.application = application;
        }
        @Override
        public void a(E0_2 notification) {
            try {
                // Used whenever the payload lacks a non-empty "deepLink" value.
                String fallback = "notification/message;" + notification.d().h();
                JSONObject data = notification.d().d();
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
                // NEW_TASK is required to start an activity from an Application context. With
                // CLEAR_TASK, the existing task is cleared and HomeActivity starts fresh carrying
                // the link.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                application.startActivity(intent);
            } catch (Exception ex) {
                // Any failure, including JSON errors, is only printed, and no activity is started.
                ex.printStackTrace();
            }
        }
    }
}
