/*
 * Drives the products and bookings pages opened from the home page's product button, logged in as
 * the seeded member. The page has a product tab and a booking tab in promoTabPager, each showing a
 * RecyclerView. Rows open detail pages that are PagerFragments, whose items are HashMaps carrying
 * ITEM_NAME and an ADDITION JSON array of options with an ID and a STOCK. Helpers lay each list
 * out by hand before reading row names, and read stock straight from the items of the page on top.
 * Bookings made or cancelled are checked by counting the rows of My Bookings before and after.
 */
package com.pridera.tw.booking;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.booking.PromoProdDetailFragment;
import app.booking.PromoTabFragment;
import app.promo.LinkParser;
import app.promo.PagerFragment;
import app.points.TabPagerAdapter;

/** Products and bookings from the home page's product button. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** Presses a tab of the products/bookings page and returns the list of the page it shows. */
    private static RecyclerView openTab(HomeActivity activity, int tabButton) {
        // The fragment is on top before its view is made, so the test waits for both.
        waitFor(() -> topPage(activity) instanceof PromoTabFragment && topPage(activity).getView() != null);
        View tabs = topPage(activity).getView();
        tabs.findViewById(tabButton).performClick();
        ViewPager pager = tabs.findViewById(R.id.promoTabPager);
        // The shown tab page is taken from the adapter at the pager's current index, after the
        // click has moved the pager.
        Fragment page = ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        return findView(page.getView(), RecyclerView.class);
    }

    /** The names shown in the list's rows, with the row views laid out. */
    private static List<String> names(RecyclerView list, int nameId) {
        // Rows are created only when the list is measured and laid out; a fixed 480 by 5000 pixel
        // size lets all rows fit, while a list taller than 5000 pixels would only report the rows
        // that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must contain a TextView with this id, or the lookup or the cast throws.
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    private static void openRow(RecyclerView list, int nameId, String name) {
        waitFor(() -> names(list, nameId).contains(name));
        // When a name appears in several rows, the last of them is clicked.
        list.getChildAt(names(list, nameId).lastIndexOf(name)).performClick();
    }

    /** The page of the pager on top that shows this text. */
    private static View page(HomeActivity activity, String text) {
        // The detail pager's children are page views, and the first one containing this exact text
        // is returned.
        ViewGroup pager = topPage(activity).getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (findText(pager.getChildAt(i), text) != null) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + text);
    }

    private static HomeActivity openProducts() {
        logIn();
        HomeActivity activity = startHome();
        activity.findViewById(R.id.productButton).performClick();
        return activity;
    }

    /** Opens the product's detail page from the list and returns its page. */
    private static View openProduct(HomeActivity activity, String name) {
        // Opens the product tab and clicks the row, then waits for the detail fragment and its
        // view.
        openRow(openTab(activity, R.id.btnProdTab), R.id.nameText, name);
        waitFor(() -> topPage(activity) instanceof PromoProdDetailFragment && topPage(activity).getView() != null);
        return page(activity, name);
    }

    /** The stock of one colour and size as the product list last loaded it. */
    private static int stock(HomeActivity activity, String name, int additionId) throws Exception {
        for (Object o : ((PagerFragment) topPage(activity)).items) {
            HashMap<?, ?> item = (HashMap<?, ?>) o;
            if (!name.equals(item.get("ITEM_NAME"))) continue;
            // ADDITION holds a JSON array as text; the option whose ID matches gives the STOCK,
            // and if no item or option matches, an AssertionError is thrown.
            JSONArray addition = new JSONArray(item.get("ADDITION").toString());
            for (int i = 0; i < addition.length(); i++) {
                if (addition.getJSONObject(i).getInt("ID") == additionId) return addition.getJSONObject(i).getInt("STOCK");
            }
        }
        throw new AssertionError("no addition " + additionId);
    }

    @Test
    public void productsAreListedByCategory() {
        HomeActivity activity = openProducts();
        RecyclerView list = openTab(activity, R.id.btnProdTab);
        TabLayout categories = findView(topPage(activity).getView(), TabLayout.class);
        // The default tab shows three categories and all three products.
        waitFor(() -> categories.getTabCount() == 3 && names(list, R.id.nameText).size() == 3);
        categories.getTabAt(1).select();
        // Category 1 holds two products and category 2 holds one.
        assertEquals(List.of("聖誕限定禮盒", "年菜預購"), names(list, R.id.nameText));
        categories.getTabAt(2).select();
        assertEquals(List.of("保溫隨行杯"), names(list, R.id.nameText));
    }

    @Test
    public void aCategoryLinkKeepsTheTabShownWhenTheAppComesBack() {
        logIn();
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = app.get();
        // The category link is handed straight to the router, as if it came in while the app was
        // open.
        router(activity).showPromoTabs(LinkParser.parse("commodity_classify/list;1"));
        openTab(activity, R.id.btnBookingTab);
        // Pausing and resuming must keep the booking tab, at pager index 1, shown and coloured
        // #ff671b.
        app.pause().resume();
        ViewPager pager = topPage(activity).getView().findViewById(R.id.promoTabPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ff671b"), ((TextView) topPage(activity).getView().findViewById(R.id.btnBookingTab)).getCurrentTextColor());
    }

    @Test
    public void aProductLinkOpensItsProduct() {
        logIn();
        Intent link = new Intent(context(), HomeActivity.class).putExtra("BUNDLE_DPLINK", LinkParser.parse("commodity/item;102;"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        waitFor(() -> {
            // The link is handled after a delay, so the clock moves 100 ms on each poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return topPage(activity) instanceof PromoProdDetailFragment && topPage(activity).getView() != null;
        });
        PagerFragment detail = (PagerFragment) topPage(activity);
        int shown = ((ViewPager) detail.getView().findViewById(R.id.pager)).getCurrentItem();
        // The pager's current index picks the shown item, and for product 102 that item must carry
        // this name.
        assertEquals("保溫隨行杯", ((HashMap<?, ?>) detail.items.get(shown)).get("ITEM_NAME"));
    }

    @Test
    public void aBookingAppearsInMyBookingsWithTheStockReduced() throws Exception {
        HomeActivity activity = openProducts();
        RecyclerView mine = openTab(activity, R.id.btnBookingTab);
        waitFor(() -> names(mine, R.id.booking_name).contains("聖誕限定禮盒"));
        // The bookings are counted before, so the final check is relative to what is seeded.
        int before = names(mine, R.id.booking_name).size();
        View page = openProduct(activity, "保溫隨行杯");
        // The stock of option 11 is read before the booking and compared after.
        int stock = stock(activity, "保溫隨行杯", 11);
        page.findViewById(R.id.action_button).performClick();
        page.findViewById(R.id.order_booking_button).performClick();
        // Declining to book another option of the same product leads to the final confirmation.
        answerDialog("本款式已預定成功，是否繼續選購本商品其他款式？", "否");
        answerDialog("商品已預訂成功，請至「我的預訂」中確認", "確定");
        RecyclerView bookings = openTab(activity, R.id.btnBookingTab);
        waitFor(() -> names(bookings, R.id.booking_name).size() == before + 1);
        // Opening the product again loads the list anew, so the stock read next reflects the
        // booking: 5 becomes 4.
        openProduct(activity, "保溫隨行杯");
        assertEquals(stock - 1, stock(activity, "保溫隨行杯", 11));
    }

    @Test
    public void cancellingRemovesTheBooking() {
        HomeActivity activity = openProducts();
        RecyclerView bookings = openTab(activity, R.id.btnBookingTab);
        openRow(bookings, R.id.booking_name, "保溫隨行杯");
        // The count is taken after openRow has laid out the rows, and is compared after the
        // cancel.
        int before = names(bookings, R.id.booking_name).size();
        waitFor(() -> topPage(activity) instanceof PagerFragment && topPage(activity).getView() != null);
        page(activity, "保溫隨行杯").findViewById(R.id.btnDetail).performClick();
        // The first confirmation is answered whatever its message, hence null.
        answerDialog(null, "確定");
        answerDialog("取消成功", "確定");
        RecyclerView after = openTab(activity, R.id.btnBookingTab);
        waitFor(() -> names(after, R.id.booking_name).size() == before - 1);
    }

    @Test
    public void aBookingWithoutAPictureStillShowsItsPage() {
        HomeActivity activity = openProducts();
        openRow(openTab(activity, R.id.btnBookingTab), R.id.booking_name, "年菜預購");
        waitFor(() -> topPage(activity) instanceof PagerFragment && topPage(activity).getView() != null);
        TextView redeem = page(activity, "年菜預購").findViewById(R.id.btnRedeem);
        // Even with no picture, the page still builds its redeem label.
        assertTrue(redeem.getText().toString().endsWith("前取貨結帳"));
    }

    @Test
    public void redeemingWithThePasswordMarksItPickedUp() {
        HomeActivity activity = openProducts();
        openRow(openTab(activity, R.id.btnBookingTab), R.id.booking_name, "聖誕限定禮盒");
        waitFor(() -> topPage(activity) instanceof PagerFragment && topPage(activity).getView() != null);
        TextView redeem = page(activity, "聖誕限定禮盒").findViewById(R.id.btnRedeem);
        redeem.performClick();
        // The password goes into the EditText in the latest alert's custom view before it is
        // confirmed.
        EditText password = findView(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), EditText.class);
        password.setText("5678");
        answerDialog(null, "確定");
        answerDialog("核銷成功", "確定");
        assertEquals("已完成取貨結帳", redeem.getText().toString());
    }

    @Test
    public void bookingWithNoSizeChosenAsksForOne() {
        HomeActivity activity = openProducts();
        View page = openProduct(activity, "聖誕限定禮盒");
        page.findViewById(R.id.action_button).performClick();
        // Only a colour is chosen and no size, so the booking is refused.
        findText(page.findViewById(R.id.color_item_flexboxLayout), "綠").performClick();
        page.findViewById(R.id.order_booking_button).performClick();
        answerDialog("請選擇款式/尺寸、數量", "確定");
        // Closing the options and opening them again keeps the colour chosen.
        page.findViewById(R.id.show_options).performClick();
        page.findViewById(R.id.action_button).performClick();
        // The chosen colour shows white text, and the other black.
        assertEquals(Color.BLACK, findText(page.findViewById(R.id.color_item_flexboxLayout), "紅").getCurrentTextColor());
        assertEquals(Color.WHITE, findText(page.findViewById(R.id.color_item_flexboxLayout), "綠").getCurrentTextColor());
    }

    @Test
    public void aClearedQuantityCountsAsNone() {
        HomeActivity activity = openProducts();
        View page = openProduct(activity, "聖誕限定禮盒");
        page.findViewById(R.id.action_button).performClick();
        EditText quantity = page.findViewById(R.id.quantiy);
        quantity.setText("");
        // Pressing minus on an empty quantity leaves it counted as none, so the booking asks for a
        // quantity.
        page.findViewById(R.id.sub_quantiy).performClick();
        page.findViewById(R.id.order_booking_button).performClick();
        answerDialog("請選擇數量", "確定");
        page.findViewById(R.id.add_quantiy).performClick();
        // Plus counts up from none, so an empty field becomes 1.
        assertEquals("1", quantity.getText().toString());
    }
}
