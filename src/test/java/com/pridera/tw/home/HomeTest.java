/*
 * Covers the home activity under Robolectric: banners, the drawer and its entries, the toolbar,
 * the home page's buttons, the login prompt, the floating button, the app-version check and push
 * deep links. Most tests log in, start the activity, act through click or pick, and then compare
 * the exact class of the fragment on top. Both click and pick end in settle, which advances the
 * main looper by one second so that posted and delayed work has run. waitFor is used where a
 * server reply has to arrive. The button test pops every page through the activity's router before
 * each new press.
 */
package com.pridera.tw.home;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pridera.tw.PrideRaActivity;
import com.pridera.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.award.GiftRedemptionFragment;
import app.award.LinkEditor;
import app.award.LoyaltyFragment2;
import app.award.PrizeDrawFragment;
import app.booking.PromoTabFragment;
import app.deeplink.HomeFragment2;
import app.deeplink.StartFragment;
import app.event.EventPageFragment;
import app.event.MessageTabFragment;
import app.notification.NotificationDetailFragment;
import app.notification.NotificationListFragment;
import app.points.PointsHomeFragment;
import app.promo.LinkParser;
import app.promo.WebPageFragment;
import app.registration.MemberFormFragment;
import app.settings.SettingsFragment;
import app.user.UserInfo;
import app.util.DialogUtil;
import calendar.CalendarPage;
import coupon.CouponFragment;
import coupon.CouponHomeFragment;
import dining.TabsFragment;
import pointlist.PointListFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Runs the main looper through delayed work: drawer animations, the deep link's 500 ms delay. */
    private static void settle() {
        // idleFor runs the main-looper tasks due within the next 1000 ms of Robolectric's paused
        // clock, which covers a 500 ms delay with time to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void click(HomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static void pick(HomeActivity activity, int menuId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item's action as a tap would, without opening the
        // drawer first.
        nav.getMenu().performIdentifierAction(menuId, 0);
        settle();
    }

    private static int iconOf(ImageButton button) {
        // The drawable resource id the button's image was made from, compared with the marked and
        // plain icons.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homePageShowsTheServersBannersAndATapOpensItsLink() {
        logIn();
        HomeActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The adapter is null-checked because it may be unset until the banners come back, and
        // exactly three banners are expected.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        settle();

        // The first banner links to "commodity/list;0": the products page.
        pager.findViewWithTag(0).performClick();
        // Settling lets the link's page be pushed before the top page is read.
        settle();
        // Exact class comparison, so a subclass of the expected page would not pass.
        assertEquals(PromoTabFragment.class, topPage(activity).getClass());
    }

    @Test
    public void feedbackButtonOpensTheDrawerWithTheMembersPoints() {
        logIn();
        HomeActivity activity = startHome();
        click(activity, R.id.feedback_button);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames, so the drawer's slide is stepped here.
        drawer.computeScroll();
        // Settling after the scroll step lets the drawer finish opening before isDrawerOpen is
        // checked.
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView name = header.findViewById(R.id.name_label);
        // The header name is filled from the member reply, so it is polled.
        waitFor(() -> "王小明".equals(name.getText().toString()));
        // Only the form is checked: the member id must be a positive number with no leading zero,
        // and the points any run of digits.
        assertTrue(((TextView) header.findViewById(R.id.id_label)).getText().toString().matches("[1-9]\\d*"));
        assertTrue(((TextView) header.findViewById(R.id.point_label)).getText().toString().matches("\\d+"));
    }

    @Test
    public void drawerPointsOfANonMemberShowTheServersError() {
        // A member record is saved directly and marked logged in, instead of calling logIn, so the
        // points request goes out for this member.
        UserInfo.saveMember(context(), "C100000009", "0911111111", "19800101", "陳小華");
        UserInfo.setLoggedIn(context(), true);
        HomeActivity activity = startHome();
        click(activity, R.id.feedback_button);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        settle();
        // Passes once any shown AlertDialog's message contains 210401; String.valueOf turns a null
        // message into the text "null", so contains never sees null.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("210401")));
    }

    @Test
    public void drawerEntriesOpenNotificationsAndPointRecords() {
        logIn();
        HomeActivity activity = startHome();
        // Each pick runs the menu action and settles before the top page is read.
        pick(activity, R.id.main_directory);
        assertEquals(NotificationListFragment.class, topPage(activity).getClass());
        pick(activity, R.id.points_directory);
        assertEquals(PointListFragment.class, topPage(activity).getClass());
    }

    @Test
    public void modifyAsksTheBirthdayThenSavesTheFormThroughTheServer() {
        logIn();
        HomeActivity activity = startHome();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.modify_directory, 0);

        // The modify entry first shows a dialog, whose input field, button and error label are
        // found by type and text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View content = dialog.getWindow().getDecorView();
        EditText input = findView(content, EditText.class);
        TextView ok = findText(content, "確定");
        TextView error = findText(content, "*密碼錯誤");
        // A birthday that doesn't match the member makes the error label visible and keeps the
        // dialog open.
        input.setText("19991231");
        ok.performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(dialog.isShowing());

        // BIRTHDAY matches the logged-in member, so this time the dialog closes and the member
        // form opens.
        input.setText(BIRTHDAY);
        ok.performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(MemberFormFragment.class, topPage(activity).getClass());

        EditText email = activity.findViewById(R.id.email);
        // The email field getting text shows that the form has been loaded from the server before
        // it is saved.
        waitFor(() -> email.getText().length() > 0);
        // Pressing hint_text saves the form, and the server's success shows as a toast.
        click(activity, R.id.hint_text);
        waitFor(() -> "會員資料已修改".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void toolbarBackPopsOnePageAndReloadReturnsHome() {
        logIn();
        HomeActivity activity = startHome();
        // The news page is opened first, so the notification list has a page beneath it.
        click(activity, R.id.newsButton);
        pick(activity, R.id.main_directory);
        assertEquals(NotificationListFragment.class, topPage(activity).getClass());

        // Back pops only the notification list and leaves the news page; reload drops every page
        // and shows the home fragment.
        click(activity, R.id.back_button);
        assertEquals(MessageTabFragment.class, topPage(activity).getClass());
        click(activity, R.id.reload_button);
        assertEquals(HomeFragment2.class, topPage(activity).getClass());
    }

    @Test
    public void newItemButtonShowsTheMemberCard() {
        logIn();
        HomeActivity activity = startHome();
        click(activity, R.id.new_item_button);
        assertEquals(StartFragment.class, topPage(activity).getClass());
        assertEquals(CARD_NO, ((TextView) activity.findViewById(R.id.card_number_text)).getText().toString());
    }

    @Test
    public void eachHomeButtonOpensItsPage() {
        logIn();
        HomeActivity activity = startHome();
        // Waits until the home page's static announcement has been loaded before any button is
        // pressed.
        waitFor(() -> !HomeFragment2.announcement.isEmpty());
        // Each row pairs a home button id with the exact fragment class it must put on top.
        Object[][] pages = {
                {R.id.settingButton, WebPageFragment.class},
                {R.id.broadcastButton, PointsHomeFragment.class},
                {R.id.couponButton, CouponHomeFragment.class},
                {R.id.memberButton, LinkEditor.class},
                {R.id.productButton, PromoTabFragment.class},
                {R.id.restoButton, TabsFragment.class},
                {R.id.calendarButton, CalendarPage.class},
                {R.id.newsButton, MessageTabFragment.class},
                {R.id.searchButton, SettingsFragment.class},
        };
        for (Object[] page : pages) {
            click(activity, (Integer) page[0]);
            assertEquals(page[1], topPage(activity).getClass());
            // popAllFragments returns to the home page, so each press starts from the same place.
            router(activity).popAllFragments();
            settle();
        }
    }

    @Test
    public void loggedOutButtonsAskForLoginWhichOpensTheLoginPage() {
        // Without logIn, both buttons meet a login check.
        HomeActivity activity = startHome();
        // The home page's check, and the activity's own for the member card.
        for (int button : new int[] {R.id.couponButton, R.id.new_item_button}) {
            activity.findViewById(button).performClick();
            // The prompt is taken right after the click, and after settling the home fragment must
            // still be on top.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            settle();
            assertEquals(HomeFragment2.class, topPage(activity).getClass());

            // Accepting the prompt must start PrideRaActivity with a skipLauncher extra whose
            // value is its own key.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrideRaActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("skipLauncher", next.getStringExtra("skipLauncher"));
        }
    }

    @Test
    public void floatingButtonShowsTheServersButtonAndOpensItsLink() {
        logIn();
        HomeActivity activity = startHome();
        View button = activity.findViewById(R.id.fab_button1);
        // The button gets its click listener only once the server's button data is in.
        waitFor(button::hasOnClickListeners);
        // "memberActivity/wheel;PA01": the member activities.
        button.performClick();
        settle();
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);

        // The button stays with the activity when the home page comes back.
        click(activity, R.id.reload_button);
        // Reload makes a new home fragment, yet the floating button must still be visible and
        // clickable.
        assertEquals(HomeFragment2.class, topPage(activity).getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_button1).getVisibility());
        assertTrue(activity.findViewById(R.id.fab_button1).hasOnClickListeners());
    }

    @Test
    public void serversAppVersionForcesNoUpdate() {
        logIn();
        HomeActivity activity = startHome();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The version is asked before the banners.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // With a server version no later than the app's, the activity keeps running and no dialog
        // carries the update title; having no dialog at all also passes.
        settle();
        assertFalse(activity.isFinishing());
        assertTrue(latestDialog() == null || findText(latestDialog().getWindow().getDecorView(),
                activity.getString(R.string.update_title)) == null);
    }

    @Test
    public void aLaterServerVersionAsksForTheUpdate() {
        // The stand-in's "0.10" is later than "0.9", though it sorts before it as text.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        // The package's version name is set before the activity starts, so the check compares the
        // server's version against 0.9.
        HomeActivity activity = startHome();
        // The home page's promotion may show after it.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && findText(dialog.getWindow().getDecorView(), activity.getString(R.string.update_title)) != null));
    }

    @Test
    public void openedBroadcastsLoseTheirNewMark() {
        logIn();
        HomeActivity activity = startHome();
        // The broadcast button shows the red icon while the stored Broadcast mark differs from the
        // latest broadcasts.
        waitFor(() -> iconOf(activity.findViewById(R.id.broadcastButton)) == R.drawable.home_icon_msg_red);

        click(activity, R.id.broadcastButton);
        // Opening the broadcasts must store the home page's broadcastUpdate value under the
        // Broadcast preference.
        assertEquals(HomeFragment2.broadcastUpdate, DialogUtil.getPref(context(), "Broadcast"));
        activity.onBackPressed();
        // Settling after back lets the home fragment rebuild its view with the plain icon.
        settle();
        // The home page's views are made again when it comes back.
        waitFor(() -> iconOf(activity.findViewById(R.id.broadcastButton)) == R.drawable.home_icon_msg);
    }

    @Test
    public void pushLinksOpenThePageThatReadsTheirGroup() {
        logIn();
        // Each link, and the page its group's reader ends on.
        Object[][] links = {
                {"activity/global;E01", EventPageFragment.class},
                {"notification/message;M01", NotificationDetailFragment.class},
                {"commodity/list;0", PromoTabFragment.class},
                {"commodity_classify/list;1", PromoTabFragment.class},
                {"memberActivity/wheel;PA01", PrizeDrawFragment.class},
                {"couponList/all;1", CouponHomeFragment.class},
                {"option_card/card;1", WebPageFragment.class},
                {"mealList/all;1", TabsFragment.class},
                {"dm/catalog;DM01", WebPageFragment.class, "https://www.mall.example/newweb/dm.aspx?id=DM01"},
                {"herf/web;https://www.mall.example/", WebPageFragment.class},
                {"ecashList/all;1", CouponHomeFragment.class},
                {"coupon/item;1", CouponFragment.class},
                {"loyalty/stamp;LY01", LoyaltyFragment2.class},
                {"giftRedemption/all;1", GiftRedemptionFragment.class},
        };
        // Each link gets a new activity started with the parsed link in its BUNDLE_DPLINK extra,
        // as a push would start it.
        for (Object[] link : links) {
            Intent push = new Intent(context(), HomeActivity.class).putExtra("BUNDLE_DPLINK", LinkParser.parse((String) link[0]));
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
            // Settling runs the delayed deep-link handling before the top page is checked.
            settle();
            try {
                waitFor(() -> ((Class<?>) link[1]).isInstance(topPage(activity)));
            } catch (AssertionError e) {
                // An AssertionError from the wait is replaced by one that names the link and the
                // page reached, so the failing row shows.
                throw new AssertionError(link[0] + " ended on " + topPage(activity));
            }
            // The activity must remove the extra once it has been handled.
            assertFalse(activity.getIntent().hasExtra("BUNDLE_DPLINK"));
            // Rows with a third element also check the URL the web view loaded last.
            if (link.length > 2) {
                assertEquals(link[2], shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
            }
        }
    }
}
