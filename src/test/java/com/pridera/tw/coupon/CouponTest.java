/*
 * Drives the home activity's coupon hub under Robolectric, reached by logging in, starting the
 * home activity and pressing its coupon button. Tests then switch the hub's three tab buttons: tab
 * 2 holds coupons to collect, and tab 3 holds the member's own, since a coupon collected in tab 2
 * must then be found in tab 3. openTab returns the ListView of the pager page a tab selects. rowOf
 * polls that list's adapter until a row holding a given text exists. openCoupon clicks that row
 * and returns the button the coupon page tags with the coupon's id.
 */
package com.pridera.tw.coupon;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import coupon.CouponFragment;
import coupon.CouponHomeFragment;

/** The coupon hub of the home page's coupon button, collecting and redeeming. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /** Presses a tab of the coupon hub and returns the list of the page it shows. */
    private static ListView openTab(HomeActivity activity, int tabButton) {
        // The hub fragment has to be on top before its view is read; right after openHub's click
        // it may not be attached yet.
        waitFor(() -> topPage(activity) instanceof CouponHomeFragment);
        View hub = topPage(activity).getView();
        hub.findViewById(tabButton).performClick();
        ViewPager pager = hub.findViewById(R.id.ef_pager);
        // Asks the adapter for the fragment at the pager's current position, which the tab click
        // has just set; that fragment's view stays null until the pager has attached it, hence the
        // wait below.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        // The ListView found under the page's view is the one the tests read rows from.
        return findView(page.getView(), ListView.class);
    }

    /** The row of the list that shows this name, once loaded. */
    private static int rowOf(ListView list, String name) {
        // A one-element array lets the lambda passed to waitFor record the index it found; -1
        // means no match yet.
        int[] row = {-1};
        waitFor(() -> {
            // Each poll walks the rows from 0 and stops at the first match, so with a duplicate
            // name the lowest index wins; rows not loaded yet are simply absent and the next poll
            // looks again.
            for (int i = 0; i < list.getAdapter().getCount() && row[0] < 0; i++) {
                // Builds each row's view afresh, with no view to reuse, so rows that would be off
                // screen are searched too.
                if (findText(list.getAdapter().getView(i, null, list), name) != null) row[0] = i;
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    /** Opens the row's coupon page and returns its button (tagged with the coupon's id). */
    private static TextView openCoupon(HomeActivity activity, ListView list, String name, String id) {
        // Clicks by position through the list's item-click handling, passing no view and an id of
        // 0.
        list.performItemClick(null, rowOf(list, name), 0);
        // Both the coupon page being on top and its view existing are waited for, because the
        // button lookup below reads that view.
        waitFor(() -> topPage(activity) instanceof CouponFragment && topPage(activity).getView() != null);
        // The tag is the coupon id string the caller gives, such as "4" or "1"; assertNotNull
        // fails the test if no view in the page's pager carries it.
        TextView button = topPage(activity).getView().findViewById(R.id.pager).findViewWithTag(id);
        assertNotNull(button);
        return button;
    }

    /**
     * Logs in before the activity starts, then presses the coupon button; callers wait for the hub
     * through openTab.
     */
    private static HomeActivity openHub() {
        logIn();
        HomeActivity activity = startHome();
        activity.findViewById(R.id.couponButton).performClick();
        return activity;
    }

    /**
     * All three tabs are opened in turn on the same hub, and each must come to hold more than one
     * row.
     */
    @Test
    public void eachTabListsCoupons() {
        HomeActivity activity = openHub();
        for (int tab : new int[]{R.id.button_tab_1, R.id.button_tab_2, R.id.button_tab_3}) {
            ListView list = openTab(activity, tab);
            waitFor(() -> list.getAdapter().getCount() > 1);
        }
    }

    /** The stand-in's 週年慶滿額禮 has no start date or category, and the member's 生日禮兌換券 no dates. */
    @Test
    public void couponsWithoutADateOrCategoryAreListed() {
        HomeActivity activity = openHub();
        // rowOf returns only once the row appears, so reaching the next line is the check that the
        // dateless coupon is listed in tab 3.
        rowOf(openTab(activity, R.id.button_tab_3), "生日禮兌換券");
        TextView collect = openCoupon(activity, openTab(activity, R.id.button_tab_2), "週年慶滿額禮", "4");
        assertTrue(collect.hasOnClickListeners());
    }

    @Test
    public void collectingMovesTheCouponIntoMyCoupons() {
        HomeActivity activity = openHub();
        TextView collect = openCoupon(activity, openTab(activity, R.id.button_tab_2), "咖啡買一送一", "1");
        // Collecting is confirmed through a dialog, and afterwards a freshly opened tab 3 must
        // contain the same coupon.
        collect.performClick();
        answerDialog("領取成功", "確定");
        rowOf(openTab(activity, R.id.button_tab_3), "咖啡買一送一");
    }

    /** The counter staff confirms twice; the app sends no password, so a coupon that needs one is refused. */
    @Test
    public void redeemingMarksTheCouponUsedOrShowsTheServersReason() {
        HomeActivity activity = openHub();
        // The confirmation text is compared verbatim in both redemptions below.
        String confirm = "限東興專櫃人員操作，請注意，點選\"確定\"後優惠即使用，此項操作無法取消。";
        TextView redeem = openCoupon(activity, openTab(activity, R.id.button_tab_3), "停車2小時免費", "1");
        // The clicks wait until the button's label has been filled in for this coupon.
        waitFor(() -> redeem.getText().toString().startsWith("請於"));
        redeem.performClick();
        redeem.performClick();
        answerDialog(confirm, "確定");
        answerDialog("兌換成功", "確定");
        // The coupon is opened again from a new tab 3 list, and the rebuilt button must now carry
        // the redeemed label.
        assertEquals("已兌換", openCoupon(activity, openTab(activity, R.id.button_tab_3), "停車2小時免費", "1").getText().toString());

        // Back leaves the coupon page for the hub, which openTab waits for before switching tabs.
        activity.onBackPressed();
        TextView other = openCoupon(activity, openTab(activity, R.id.button_tab_3), "保溫杯兌換券", "2");
        waitFor(() -> other.getText().toString().startsWith("請於"));
        other.performClick();
        other.performClick();
        answerDialog(confirm, "確定");
        // This redemption goes through the same two clicks and confirmation, and passes only if
        // the server's refusal text is the dialog shown.
        answerDialog("兌換密碼錯誤", "確定");
    }

    @Test
    public void eCashTopUpIsConfirmedAndDone() {
        HomeActivity activity = openHub();
        // Tab 1 lists the e-cash tickets; its first row is clicked once more than one row has
        // loaded.
        ListView tickets = openTab(activity, R.id.button_tab_1);
        waitFor(() -> tickets.getAdapter().getCount() > 1);
        tickets.performItemClick(null, 0, 0);
        waitFor(() -> topPage(activity) instanceof CouponFragment && topPage(activity).getView() != null);
        // The row was clicked by position rather than through openCoupon, so the top-up button is
        // looked up here by its fixed tag.
        topPage(activity).getView().findViewById(R.id.pager).findViewWithTag("EC01").performClick();
        // A null message leaves the first dialog's text unchecked; only its button is pressed.
        answerDialog(null, "確定");
        answerDialog("增值成功", "確定");
        // After a successful top-up the app must return to the hub.
        waitFor(() -> topPage(activity) instanceof CouponHomeFragment);
    }
}
