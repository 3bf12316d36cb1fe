package com.pridera.tw.notification;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;
import com.pridera.tw.PrideRaApplication;
import com.pridera.tw.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import app.notification.NotificationDetailFragment;
import app.notification.PushManager;
import dining.TabsFragment;

/** Push through the OneSignal stand-in: the application starts it, the home page binds the card. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * PushManager lives once per process, while Robolectric makes a new application for each test:
     * start it again for this one, as the application does when the process starts.
     */
    @Before
    public void startPushForThisApplication() throws Exception {
        Field instance = PushManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OneSignal.getSentTags().clear();
        ((PrideRaApplication) context()).onCreate();
    }

    @Test
    public void theMembersCardNumberIsSentAsATag() {
        logIn();
        startHome();
        waitFor(() -> CARD_NO.equals(OneSignal.getSentTags().get("cardno")));
    }

    @Test
    public void aTappedNotificationOpensHomeOnThePageItsLinkNames() throws Exception {
        logIn();
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(context(), "push").build());

        // Without a deep link, the notification's own id names a broadcast message.
        OneSignal.notificationOpened("M01", new JSONObject());
        HomeActivity home = startHomeFromPush();
        waitFor(() -> topPage(home) instanceof NotificationDetailFragment);
        assertEquals(0, shadowOf(notifications).size());

        OneSignal.notificationOpened("N2", new JSONObject().put("deepLink", "mealList/all;1"));
        HomeActivity dining = startHomeFromPush();
        waitFor(() -> topPage(dining) instanceof TabsFragment);
    }

    /** Starts the home page the notification asked for; it follows the link half a second later. */
    private static HomeActivity startHomeFromPush() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return home;
    }

    private static Intent nextStarted() {
        Intent intent = shadowOf((android.app.Application) context()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
