/*
 * Tests the notification list and its detail pager, reached from the drawer or from a deep link,
 * along with the list's failure dialogs. openList opens the list through the drawer menu and
 * returns the new page's RecyclerView. icon reports which drawable resource a row's status icon
 * was loaded from. readFlag reads a message's isRead value straight from the data stored in
 * UserInfo. The last test swaps API base 0 by reflection so that no answer comes back, and
 * restores it in a finally block.
 */
package com.pridera.tw.notification;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.notification.NotificationDetailFragment;
import app.notification.NotificationListFragment;
import app.promo.LinkParser;
import app.user.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    static RecyclerView openList(HomeActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The main_directory drawer item is the one that opens the notification list in these
        // tests.
        drawer.getMenu().performIdentifierAction(R.id.main_directory, 0);
        waitFor(() -> topPage(activity) instanceof NotificationListFragment);
        // The page is read again after the wait, so the RecyclerView returned belongs to the new
        // list fragment.
        return topPage(activity).getView().findViewById(R.id.recycler_view);
    }

    static int icon(RecyclerView rows, int i) {
        // i is a child index among the laid-out rows, not an adapter position.
        ImageView icon = rows.getChildAt(i).findViewById(R.id.notification_status_icon);
        // The result is compared against R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * A linear search by id that returns the stored isRead text, "true" or "false", or null when
     * no entry has that id.
     */
    static String readFlag(String id) throws Exception {
        JSONArray data = UserInfo.getNotificationData(context());
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("id").equals(id)) return data.getJSONObject(i).getString("isRead");
        }
        return null;
    }

    @Test
    public void aNotificationOpenedIsMarkedReadAndStaysRead() throws Exception {
        logIn();
        HomeActivity activity = startHome();
        RecyclerView rows = openList(activity);
        // Three rows are expected. Row 1 carries the title below and starts out unread.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("週年慶開跑", ((TextView) rows.getChildAt(1).findViewById(R.id.notification_title)).getText().toString());
        assertEquals(R.drawable.notifications_button_unread, icon(rows, 1));

        // Row 1 is message M02, as the read flag checked below shows.
        rows.getChildAt(1).performClick();
        waitFor(() -> topPage(activity) instanceof NotificationDetailFragment);
        // readFlag throws a checked exception, so the lambda wraps it in AssertionError to fit the
        // condition's type.
        waitFor(() -> {
            try {
                return "true".equals(readFlag("M02"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the opened message is marked; M01 stays unread.
        assertEquals("false", readFlag("M01"));

        activity.onBackPressed();
        RecyclerView again = openList(activity);
        // Requiring a different RecyclerView makes sure the icons are read from a freshly bound
        // list rather than the old one.
        waitFor(() -> again.getChildCount() == 3 && again != rows);
        assertEquals(R.drawable.notifications_button_read, icon(again, 1));
        // Row 0 keeps the unread icon, which shows that reading row 1 changed only that row.
        assertEquals(R.drawable.notifications_button_unread, icon(again, 0));
    }

    @Test
    public void aDeepLinkOpensItsNotification() {
        logIn();
        HomeActivity activity = startHome();
        // The link names message M03, which the detail pager shows at item 2.
        router(activity).showNotifications(LinkParser.parse("notification/message;M03"));
        waitFor(() -> topPage(activity) instanceof NotificationDetailFragment);
        ViewPager pager = topPage(activity).getView().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // A ViewPager can hold neighbouring pages as children, so every child is searched for the
        // title, and the results are ORed into shown.
        waitFor(() -> pager.getChildCount() > 0);
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= ((TextView) pager.getChildAt(i).findViewById(R.id.notification_title)).getText().toString().equals("系統維護公告");
        }
        assertTrue(shown);
    }

    @Test
    public void aCardWithoutNotificationsShowsAnEmptyList() throws Exception {
        logIn();
        UserInfo.saveCardInfo(context(), "", "");
        HomeActivity activity = startHome();
        // the home page stores the member's card from the server; a member without one is left
        waitFor(() -> CARD_NO.equals(UserInfo.getCardNo(context())));
        UserInfo.saveCardInfo(context(), "", "");
        // One read entry is seeded so the test can see the list replace the stored data with an
        // empty array.
        UserInfo.setNotificationData(context(), new JSONArray("[{\"id\":\"M01\",\"isRead\":\"true\",\"time\":\"\",\"title\":\"\"}]"));
        RecyclerView rows = openList(activity);
        waitFor(() -> UserInfo.getNotificationData(context()).length() == 0);
        assertEquals(0, rows.getAdapter().getItemCount());
        // An empty result must show no dialog; either no dialog exists or the last one is closed.
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
    }

    @Test
    public void aNotificationWithoutASendTimeFailsTheListAsUnreadable() {
        // member C123456789's card has one broadcast whose send time is empty
        UserInfo.saveMember(context(), "C123456789", "0922333444", "19880808", "林志豪");
        // The card is set directly instead of through logIn, so the list is fetched for this
        // member's card.
        UserInfo.saveCardInfo(context(), "8800000003", "QR8800000003");
        UserInfo.setLoggedIn(context(), true);
        HomeActivity activity = startHome();
        openList(activity);
        String unreadable = "\u8acb\u78ba\u8a8d\u60a8\u7684\u7db2\u8def\u9023\u7dda\u72c0\u614b";  // as NotificationListFragment writes it
        waitFor(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && shown.isShowing() && unreadable.equals(String.valueOf(shadowOf(shown).getMessage()));
        });
    }

    @Test
    public void noAnswerShowsTheBusyDialogWhoseRetryLoadsTheList() throws Exception {
        logIn();
        HomeActivity activity = startHome();
        ViewPager banners = activity.findViewById(R.id.viewpager);
        // The wait lets the home page's own requests finish before the base URL is switched, so
        // only the list's request goes to the host that never answers.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);  // the home page's requests answered
        String busy = "\u4f3a\u670d\u5668\u6b63\u5728\u5fd9\u788c\u8acb\u7a0d\u5019";  // as NotificationListFragment writes it
        // The field is not reassigned. Its array is changed in place at index 0, so code reading
        // ApiConfig.BASE_URL sees the new host.
        Field field = Class.forName("app.network.ApiConfig").getDeclaredField("BASE_URL");
        field.setAccessible(true);
        String[] base = (String[]) field.get(null);
        String server = base[0];
        RecyclerView rows;
        base[0] = "https://unlisted.example/appapi/";  // a host the hosts file does not list: no answer
        try {
            rows = openList(activity);
            waitFor(() -> {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && shown.isShowing() && busy.equals(String.valueOf(shadowOf(shown).getMessage()));
            });
        } finally {
            // The original base is restored even when the wait fails, so later requests in this
            // run reach the server again.
            base[0] = server;
        }
        // The dialog button named by the second string is pressed. The list then loads its three
        // rows from the restored base.
        answerDialog(busy, "\u91cd\u8a66");
        waitFor(() -> rows.getChildCount() == 3);
    }
}
