/*
 * Drives the member activities hub, a LinkEditor page with a ViewPager of tabs, through its prize
 * wheels, prize records, stamp cards and card gifts as the seeded award member. Each test logs in,
 * opens the hub from the home page and then follows pages by polling topPage with waitFor, since
 * replies arrive on other threads. Points are read before and after an action with a separate
 * balance request, so a change is checked against the seeded balance rather than a fixed number.
 * Several waits advance the main looper's clock as well, because the app posts some steps with a
 * delay.
 */
package com.pridera.tw.award;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.api.MemberPointRequest;
import app.award.AwardListFragment;
import app.award.CollectAwardFragment;
import app.award.CouponFragment;
import app.award.GiftRedemptionFragment;
import app.award.LoyaltyFragment;
import app.award.LinkEditor;
import app.award.LoyaltyFragment2;
import app.award.PrizeDrawFragment;
import app.award.PrizeListFragment;
import app.callback2.Listener;
import app.network.MemberWebServiceRequest;
import pointlist.PointListFragment;
import app.promo.LinkParser;
import app.registration.AccountInfo;
import app.user.UserInfo;

/** The member activities hub (home memberButton): prize wheel, prize records, stamp cards, card gifts. */
@RunWith(RobolectricTestRunner.class)
public class AwardTest {
    /** The award member of stubs/server/data.json; the other tests use the first member's data. */
    private static final String ID = "C123456789";

    /**
     * Stores the award member the same way TestSupport.logIn stores the first member: details,
     * card, then the logged-in flag.
     */
    private static void logInAwardMember() {
        UserInfo.saveMember(context(), ID, "0922333444", "19880808", "林志豪");
        UserInfo.saveCardInfo(context(), "8800000003", "QR8800000003");
        UserInfo.setLoggedIn(context(), true);
    }

    private static HomeActivity openHub() {
        logInAwardMember();
        HomeActivity activity = startHome();
        activity.findViewById(R.id.memberButton).performClick();
        // The hub is pushed after the click is handled, so the test waits for it rather than
        // reading topPage at once.
        waitFor(() -> topPage(activity) instanceof LinkEditor);
        return activity;
    }

    private static <T extends Fragment> T page(LinkEditor hub, Class<T> type) {
        // The hub's tab pages are its child fragments; a page the pager has not created yet is not
        // found, and the AssertionError names the missing type.
        for (Fragment f : hub.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static AlertDialog alertShowing(String message) {
        // Only the newest alert dialog is looked at; String.valueOf turns a missing message into
        // the text null, which never equals the messages the tests pass.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the clock run on, for what the app posts with a delay. */
    private static boolean later() {
        // Always returns true, so it can sit first in a waitFor condition and advance the clock by
        // 100 ms on each poll before the real check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static Dialog detailDialog(String title) {
        // The txt_title null check skips dialogs without that view, which would otherwise make the
        // cast and getText throw.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.txt_title) != null
                && title.equals(((TextView) latestDialog().findViewById(R.id.txt_title)).getText().toString()));
        return latestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long points() {
        AtomicReference<AccountInfo> info = new AtomicReference<>();
        // The activity is built but never set up; it only serves as the context for the request.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).get();
        // The listener only stores a success reply. An error is ignored, so a failed request makes
        // waitFor time out after 30 seconds.
        MemberWebServiceRequest.getChaPiPoint(activity, new MemberPointRequest(activity, new Listener() {
            public void onSuccess(Object o) { info.set((AccountInfo) o); }
            public void onError(Payload p, Object o) { }
        }), ID).start();
        waitFor(() -> info.get() != null);
        // The balance comes back in the reply's phone field; Long.parseLong throws if that field
        // is not a number.
        return Long.parseLong(info.get().phone);
    }

    @Test
    public void hubTabsFollowTabsAndSwipes() {
        HomeActivity activity = openHub();
        LinkEditor hub = (LinkEditor) topPage(activity);
        ViewPager pager = hub.getView().findViewById(R.id.pager);
        Button one = hub.getView().findViewById(R.id.tab_button_one), two = hub.getView().findViewById(R.id.tab_button_two);

        // Pressing the second tab button moves the pager to index 1 and colours that button
        // #ff671b.
        two.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ff671b"), two.getCurrentTextColor());
        pager.setCurrentItem(0);
        // getCurrentTab counts from 1: pager index 0 gives tab 1, and the deep link test below
        // expects tab 2 with pager index 1.
        assertEquals(1, hub.getCurrentTab());
        assertEquals(Color.parseColor("#ff671b"), one.getCurrentTextColor());
        // The tab that is not selected gets #7f000000, black at half alpha.
        assertEquals(Color.parseColor("#7f000000"), two.getCurrentTextColor());
    }

    @Test
    public void deepLinkPicksTheTabAndTheCard() {
        logInAwardMember();
        // The link rides in the BUNDLE_DPLINK extra and names stamp card LY01, so home opens that
        // card's page instead of the hub.
        Intent intent = new Intent(context(), HomeActivity.class).putExtra("BUNDLE_DPLINK", LinkParser.parse("loyalty/card;LY01;"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The link is handled after a delay, so the clock is advanced on each poll.
        waitFor(() -> later() && topPage(activity) instanceof LoyaltyFragment2);
        View card = topPage(activity).getView();
        assertEquals("咖啡集點卡", text(card, R.id.title));
        // the card's replies and stamps are in before it is left, so none reaches the next test's start
        waitFor(() -> card.findViewById(R.id.col1) != null && text(card, R.id.col1).isEmpty());
        router(activity).goBack();
        // Going back from a card opened by link lands on the hub, with the stamp card tab
        // selected.
        waitFor(() -> later() && topPage(activity) instanceof LinkEditor);
        LinkEditor hub = (LinkEditor) topPage(activity);
        assertEquals(2, hub.getCurrentTab());
        assertEquals(1, ((ViewPager) hub.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void drawChangesPointsAndRecordsThePrize() {
        HomeActivity activity = openHub();
        PrizeListFragment list = page((LinkEditor) topPage(activity), PrizeListFragment.class);
        ListView rows = list.getView().findViewById(R.id.lv_data);
        // The test waits for at least three rows, because the three wheel tests below click rows
        // 0, 1 and 2.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        // The balance is taken before the draw, so the final check works for any seeded balance.
        long before = points();
        shadowOf(rows).performItemClick(0);
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);
        View page = topPage(activity).getView();
        assertEquals("聖誕幸運輪盤", text(page, R.id.tv_dp_title));

        page.findViewById(R.id.iv_start).performClick();
        // Row 0 costs 50 points per draw and asks for confirmation first; the positive button
        // accepts.
        alertShowing("將扣除會員點數50，是否繼續？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View wheel = page.findViewById(R.id.iv_spinner);
        // The spin animation starts only after the confirmed request returns, so the test waits
        // for it before moving the clock.
        waitFor(() -> wheel.getAnimation() != null);
        // Three seconds on the clock let the spin finish; the animation is then cleared and the
        // result dialog is the newest alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(wheel.getAnimation());
        View result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The prize text is the third child (index 2) of the result dialog's custom view.
        assertEquals("會員點數100點", ((TextView) ((ViewGroup) result).getChildAt(2)).getText().toString());
        // A draw costs 50 and this prize gives 100, so a balance of 500 becomes 550.
        assertEquals(before - 50 + 100, points());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the result asks whether to play again; the negative button declines and returns
        // to the hub.
        alertShowing("將扣除會員點數50點，是否要繼續參加").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> topPage(activity) instanceof LinkEditor);
        shadowOf(rows).performItemClick(0);
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);
        topPage(activity).getView().findViewById(R.id.btn_detail).performClick();
        waitFor(() -> topPage(activity) instanceof AwardListFragment);
        RecyclerView records = topPage(activity).getView().findViewById(R.id.recyclerView);
        // The wait ends only when each record has a laid-out row, so the last child is the last
        // record and not just the last row on screen.
        waitFor(() -> records.getAdapter().getItemCount() > 0 && records.getChildCount() == records.getAdapter().getItemCount());
        View last = records.getChildAt(records.getChildCount() - 1);
        assertEquals("會員點數100點", text(last, R.id.textViewName));
    }

    @Test
    public void aWinWithoutItsPointsOrPictureIsStillShown() {
        HomeActivity activity = openHub();
        ListView rows = page((LinkEditor) topPage(activity), PrizeListFragment.class).getView().findViewById(R.id.lv_data);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        // The free wheel's first prize: points, without their number, a picture or a title in the reply.
        shadowOf(rows).performItemClick(1);
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);
        View page = topPage(activity).getView();
        page.findViewById(R.id.iv_start).performClick();
        View wheel = page.findViewById(R.id.iv_spinner);
        waitFor(() -> wheel.getAnimation() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // A missing point number is shown as 0.
        assertEquals("會員點數0點", ((TextView) ((ViewGroup) result).getChildAt(2)).getText().toString());
    }

    @Test
    public void drawIsRefusedWithoutEnoughPoints() {
        HomeActivity activity = openHub();
        ListView rows = page((LinkEditor) topPage(activity), PrizeListFragment.class).getView().findViewById(R.id.lv_data);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        shadowOf(rows).performItemClick(0);
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);
        // the seed's second member, who has 20 points
        UserInfo.saveMember(context(), "B223456789", "0911222333", "19850615", "陳美玲");
        topPage(activity).getView().findViewById(R.id.iv_start).performClick();
        AlertDialog refused = alertShowing("會員點數不足，本活動每次需50點");
        // The refusal carries its own title besides the message.
        assertEquals("查詢失敗", String.valueOf(shadowOf(refused).getTitle()));
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> topPage(activity) instanceof LinkEditor);
    }

    @Test
    public void prizeIsCollectedOnceWithItsPassword() {
        HomeActivity activity = openHub();
        ListView rows = page((LinkEditor) topPage(activity), PrizeListFragment.class).getView().findViewById(R.id.lv_data);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        shadowOf(rows).performItemClick(0);
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);
        topPage(activity).getView().findViewById(R.id.btn_detail).performClick();
        waitFor(() -> topPage(activity) instanceof AwardListFragment);
        RecyclerView records = topPage(activity).getView().findViewById(R.id.recyclerView);
        // The first record is the prize whose password the test knows; collecting it opens the
        // collect page.
        waitFor(() -> records.getChildCount() > 0);
        assertEquals("晴雨傘", text(records.getChildAt(0), R.id.textViewName));
        records.getChildAt(0).findViewById(R.id.buttonCollect).performClick();
        waitFor(() -> topPage(activity) instanceof CollectAwardFragment);
        View page = topPage(activity).getView();
        EditText password = page.findViewById(R.id.editTextPassword);

        page.findViewById(R.id.buttonSubmit).performClick();
        // An empty password is refused before any request is made.
        alertShowing("請輸入密碼").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        password.setText("0000");
        page.findViewById(R.id.buttonSubmit).performClick();
        alertShowing("兌領密碼錯誤").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the wrong password 0000 is refused, the right one, 1234, is entered.
        password.setText("1234");
        page.findViewById(R.id.buttonSubmit).performClick();
        alertShowing("兌換成功").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> topPage(activity) instanceof AwardListFragment);
        // The record list is looked up again, because going back shows a new page with its own
        // views.
        RecyclerView after = topPage(activity).getView().findViewById(R.id.recyclerView);
        waitFor(() -> after.getChildCount() > 0);
        Button collect = after.getChildAt(0).findViewById(R.id.buttonCollect);
        assertTrue(collect.isSelected());
        // A collected prize keeps its button selected and disabled, so it cannot be collected a
        // second time.
        assertFalse(collect.isEnabled());
    }

    @Test
    public void stampCardCollectsItsPoints() {
        HomeActivity activity = openHub();
        LinkEditor hub = (LinkEditor) topPage(activity);
        hub.getView().findViewById(R.id.tab_button_two).performClick();
        ListView cards = page(hub, LoyaltyFragment.class).getView().findViewById(R.id.loyalty_listview2);
        // The stamp card tab lists exactly three seeded cards; card 0 gives points and card 1
        // gives a coupon.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);
        long before = points();
        shadowOf(cards).performItemClick(0);
        waitFor(() -> topPage(activity) instanceof LoyaltyFragment2);
        Button collect = topPage(activity).getView().findViewById(R.id.btn_collect);
        // The collect button is enabled only once the card's stamps have loaded.
        waitFor(() -> collect.isEnabled());
        collect.performClick();
        alertShowing("優惠已成功領取，請至會員專區>消費點數確認").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("已兌領", collect.getText().toString());
        // Collecting this card adds 50 points to the balance taken before.
        assertEquals(before + 50, points());
        // After the success dialog, the app moves on to the points list.
        waitFor(() -> topPage(activity) instanceof PointListFragment);
    }

    @Test
    public void stampCardRedeemsItsCouponWithThePassword() {
        HomeActivity activity = openHub();
        LinkEditor hub = (LinkEditor) topPage(activity);
        hub.getView().findViewById(R.id.tab_button_two).performClick();
        ListView cards = page(hub, LoyaltyFragment.class).getView().findViewById(R.id.loyalty_listview2);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);
        shadowOf(cards).performItemClick(1);
        waitFor(() -> topPage(activity) instanceof LoyaltyFragment2);
        Button collect = topPage(activity).getView().findViewById(R.id.btn_collect);
        waitFor(() -> collect.isEnabled());
        collect.performClick();
        waitFor(() -> topPage(activity) instanceof CouponFragment);
        View page = topPage(activity).getView();
        // The password field is an EditText even though its id starts with tv.
        EditText password = page.findViewById(R.id.tv_redeem_password);

        page.findViewById(R.id.btn_redeem).performClick();
        alertShowing("請輸入密碼").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        password.setText("0000");
        page.findViewById(R.id.btn_redeem).performClick();
        // This wrong-password dialog is dismissed with its positive button; the empty-password one
        // uses the negative.
        alertShowing("兌領密碼輸入錯誤").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        password.setText("8888");
        page.findViewById(R.id.btn_redeem).performClick();
        alertShowing("領取成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> topPage(activity) instanceof LoyaltyFragment2);
        Button again = topPage(activity).getView().findViewById(R.id.btn_collect);
        // The card page reloads, so the test waits for the collected label before checking the
        // button.
        waitFor(() -> "已兌領".equals(again.getText().toString()));
        assertFalse(again.isEnabled());
    }

    @Test
    public void cardGiftIsExchanged() {
        HomeActivity activity = openHub();
        ((LinkEditor) topPage(activity)).getView().findViewById(R.id.tab_button_three).performClick();
        // The gift page replaces the hub on the router's stack instead of showing inside the
        // pager.
        waitFor(() -> topPage(activity) instanceof GiftRedemptionFragment);
        View page = topPage(activity).getView();
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        // The wait needs at least two rows laid out, because the steps below use rows 0 and 1.
        waitFor(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() >= 2);
        // Amounts are shown with a thousands separator.
        assertEquals("1,500", text(rows.getChildAt(0), R.id.amount_text));

        rows.getChildAt(0).performClick();
        // Clicking row 0 is expected to check the box in row 1.
        waitFor(() -> rows.getChildCount() >= 2 && ((CheckBox) rows.getChildAt(1).findViewById(R.id.check_box)).isChecked());
        page.findViewById(R.id.exchange_button).performClick();
        // The confirmation dialog is a custom dialog, found by its title rather than by an alert
        // message.
        Dialog confirm = detailDialog("預計可兌換");
        assertEquals("100元電子現金券", text(confirm.getWindow().getDecorView(), R.id.txt_bottom));
        confirm.findViewById(R.id.btn_submit).performClick();
        Dialog done = detailDialog("兌換成功！");
        assertEquals("共計兌換100元電子現金券", text(done.getWindow().getDecorView(), R.id.txt_middle));
        done.findViewById(R.id.btn_cancel).performClick();
        // Once the exchange is done and the dialog is closed, the rows stop showing their check
        // boxes.
        waitFor(() -> rows.getChildCount() >= 2 && rows.getChildAt(1).findViewById(R.id.check_box).getVisibility() == View.GONE);
        // the bank card replies are not written to the system log
        assertTrue(ShadowLog.getLogsForTag("Dana").stream().noneMatch(line -> line.msg.contains("4311")));
    }

    @Test
    public void endedActivitySaysSo() {
        HomeActivity activity = openHub();
        PrizeListFragment list = page((LinkEditor) topPage(activity), PrizeListFragment.class);
        ListView rows = list.getView().findViewById(R.id.lv_data);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        // Row 2 is an ended activity, and pressing start shows only the notice that it has ended.
        shadowOf(rows).performItemClick(2);
        waitFor(() -> topPage(activity) instanceof PrizeDrawFragment);
        topPage(activity).getView().findViewById(R.id.iv_start).performClick();
        alertShowing("本活動已結束;提醒您若有尚未領取的獎項，請記得於期限內完成領取");
    }
}
