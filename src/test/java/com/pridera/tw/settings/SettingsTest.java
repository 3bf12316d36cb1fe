/*
 * Opens the settings page from HomeActivity's searchButton and checks where each entry leads, as
 * well as the store listing, the customer-service call, account deletion and the push switch. Web
 * pages are identified by the URL their WebView last loaded, and other pages by fragment type.
 * open taps a view, waits for the top page to change, reads it, then presses back and waits until
 * the earlier page is on top again, so each call leaves settings in place for the next one. Dialog
 * flows go through tap, and calls are checked by the ACTION_DIAL intent they start.
 */
package com.pridera.tw.settings;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.widget.Switch;
import android.widget.CheckBox;
import android.view.View;
import android.webkit.WebView;

import com.onesignal.OneSignal;
import com.pridera.tw.PrideRaActivity;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.banner.BannerFragment;
import app.metro.MetroFragment;
import app.promo.WebPageFragment;
import app.settings.SettingsFragment;
import app.settings.TermsFragment;
import app.user.UserInfo;

/** The settings page of the home searchButton. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns the activity so that each test works on the one whose settings page is open.
     */
    private static HomeActivity openSettings() {
        HomeActivity activity = startHome();
        activity.findViewById(R.id.searchButton).performClick();
        waitFor(() -> topPage(activity) instanceof SettingsFragment);
        return activity;
    }

    /** Taps a button of the latest dialog and lets its handler run. */
    private static void tap(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // The condition is always true; the call is made only for the waiting it does, so that the
        // click's follow-up work has run before the next step.
        waitFor(() -> true);
    }

    private static void assertDialed(HomeActivity activity) {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Both confirmation flows end on this same number.
        assertEquals("tel:0312345678", dial.getDataString());
    }

    /** Taps a view and returns the page it opened (a web page by its address), then goes back. */
    private static Object open(HomeActivity activity, int viewId) {
        // Compared by identity: the page has changed once another object is on top, and back is
        // done once this one is on top again.
        Object before = topPage(activity);
        activity.findViewById(viewId).performClick();
        waitFor(() -> topPage(activity) != before);
        Object page = topPage(activity);
        // A WebPageFragment is reported by the URL its web_view last loaded, so callers compare
        // strings for web pages and fragment types for the rest.
        if (page instanceof WebPageFragment) {
            page = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        }
        // Going back returns to settings, so the next open starts from there.
        activity.onBackPressed();
        waitFor(() -> topPage(activity) == before);
        return page;
    }

    @Test
    public void entriesOpenTheirPages() {
        HomeActivity activity = openSettings();
        assertEquals("https://www.mall.example/newweb/location.html", open(activity, R.id.btnStoreNews));
        assertEquals("https://www.mall.example/newweb/home.aspx", open(activity, R.id.btnMetro));
        assertTrue(open(activity, R.id.btnMyProfile) instanceof MetroFragment);
        assertTrue(open(activity, R.id.btnTerms) instanceof BannerFragment);
        assertTrue(open(activity, R.id.btnHelp) instanceof TermsFragment);

        // Not passed through open, since this tap starts another activity rather than a page; the
        // market URL is read from the started intent.
        activity.findViewById(R.id.btnVersion).performClick();
        assertEquals("market://details?id=com.example.mall", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moviePageShowsTheServersEntranceAndItsLinks() {
        HomeActivity activity = openSettings();
        activity.findViewById(R.id.btnTerms).performClick();
        waitFor(() -> topPage(activity) instanceof BannerFragment);
        // The logo has no click listener as soon as the page shows, so it is polled for before the
        // logo is tapped.
        waitFor(() -> activity.findViewById(R.id.img_logo).hasOnClickListeners());
        assertEquals("https://www.theater.example/index.php", open(activity, R.id.img_logo));
        assertEquals("https://www.theater.example/movie.php", open(activity, R.id.text_newest_movies));
        assertEquals("https://www.theater.example/news.php", open(activity, R.id.text_upcoming));
    }

    @Test
    public void fanPageBackGoesThroughWebHistoryFirst() {
        HomeActivity activity = openSettings();
        activity.findViewById(R.id.btnMyProfile).performClick();
        waitFor(() -> topPage(activity) instanceof MetroFragment);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.facebook.com/examplepage2/", shadowOf(web).getLastLoadedUrl());
        // Two history entries are pushed so that the page has one step back to take inside the web
        // view.
        shadowOf(web).pushEntryToHistory("https://www.facebook.com/examplepage2/");
        shadowOf(web).pushEntryToHistory("https://www.facebook.com/examplepage2/posts");

        // The first back steps back in the web history and keeps MetroFragment on top; the second,
        // with no history left, leaves the page.
        activity.onBackPressed();
        waitFor(() -> true);
        assertEquals("https://www.facebook.com/examplepage2/", web.getOriginalUrl());
        assertTrue(topPage(activity) instanceof MetroFragment);
        activity.onBackPressed();
        waitFor(() -> topPage(activity) instanceof SettingsFragment);
    }

    @Test
    public void fanPageOfflineShowsTheNoticeAndBackLeavesIt() {
        HomeActivity activity = openSettings();
        // With no active network the device looks offline before the page opens, so the page shows
        // the checkin_input_error dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnMyProfile).performClick();
        waitFor(() -> topPage(activity) instanceof MetroFragment);
        assertEquals(activity.getString(R.string.checkin_input_error),
                String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage()));
        activity.onBackPressed();
        waitFor(() -> topPage(activity) instanceof SettingsFragment);
    }

    @Test
    public void customerServiceIsCalledAfterTwoConfirmations() {
        HomeActivity activity = openSettings();
        activity.findViewById(R.id.btnCustomerService).performClick();
        // Two confirmations in a row, each the positive button of a new dialog, come before the
        // dial.
        tap(DialogInterface.BUTTON_POSITIVE);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertDialed(activity);
    }

    @Test
    public void deleteAccountLoggedOutAsksToLogIn() {
        HomeActivity activity = openSettings();
        activity.findViewById(R.id.btnDeleteAccount).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrideRaActivity.class.getName(), login.getComponent().getClassName());
        // The extra's value is the same string as its key.
        assertEquals("skipLauncher", login.getStringExtra("skipLauncher"));
    }

    @Test
    public void deleteAccountLoggedInMustBeCheckedThenCalls() {
        logIn();
        HomeActivity activity = openSettings();
        activity.findViewById(R.id.btnDeleteAccount).performClick();
        AlertDialog notice = (AlertDialog) latestDialog();
        // Positive with the box unchecked: a toast asks for consent and the notice stays up.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("請勾選同意後繼續", ShadowToast.getTextOfLatestToast());
        assertTrue(notice.isShowing());

        CheckBox agree = findView(notice.getWindow().getDecorView(), CheckBox.class);
        // One row of buttons: the builder's own.
        assertEquals(null, findText((View) agree.getParent().getParent(), "下一步"));
        agree.setChecked(true);
        tap(DialogInterface.BUTTON_POSITIVE);
        // Once the box is checked the same button closes the notice; two more confirmations follow
        // before the call.
        assertFalse(notice.isShowing());
        tap(DialogInterface.BUTTON_POSITIVE);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertDialed(activity);
    }

    @Test
    public void notificationSwitchTurnsPushOffAndOn() {
        HomeActivity activity = openSettings();
        Switch push = activity.findViewById(R.id.switchNotification);
        // Push starts enabled; each click flips both the stored flag and OneSignal's push state.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(UserInfo.isNotificationEnabled(activity));
        assertTrue(OneSignal.isPushDisabled());
        push.performClick();
        assertTrue(UserInfo.isNotificationEnabled(activity));
        assertFalse(OneSignal.isPushDisabled());
    }
}
