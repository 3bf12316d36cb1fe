/*
 * Hosts a stack of pages inside one fragment and offers one method per destination, which builds
 * the target fragment, configures it and pushes it with addFragment(..., true). On creation it
 * takes the enclosing BaseActivity as host and registers a back-press handler and a toolbar click
 * listener that both pop this stack. Once its activity exists, it adds HomeFragment2 as the first
 * page, kept off the back stack and added only once through the firstPageAdded flag. Deep-link
 * targets reach pages as a parcelable under "BUNDLE_DPLINK", and editor pages also get
 * "ModifyMode" set to true. The ById methods search a list for a matching id and open a pager at
 * that position; when nothing matches they open nothing, except that showEventById still opens an
 * empty list.
 */
package app.deeplink;

import com.pridera.tw.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.award.ActivityItem;
import app.award.ActivityItem2;
import app.award.GiftRedemptionFragment;
import app.award.LinkEditor;
import app.award.LoyaltyFragment2;
import app.award.PrizeDrawFragment;

import app.booking.MyBookingFragment;
import app.booking.PromoProdDetailFragment;
import app.booking.PromoTabFragment;

import app.event.EventDetailItem;
import app.event.EventPageFragment;
import app.event.MessagePagerFragment;
import app.event.MessageTabFragment;

import app.metro.MetroFragment;

import app.notification.NotificationDetailFragment;
import app.notification.NotificationListFragment;

import app.points.PointsHomeFragment;

import app.promo.BasePagerFragment;
import app.promo.LinkTarget;
import app.promo.PagerFragment;
import app.promo.WebPageFragment;

import app.settings.SettingsFragment;
import app.settings.TermsFragment;

import app.ui.BackPressHandler;
import app.ui.BaseActivity;
import app.ui.NavigationFragment;

import dining.FilterForm;
import dining.MealDetailFragment;
import dining.Restaurant;
import dining.RestaurantDetailFragment;
import dining.TabsFragment;

import coupon.CouponFragment;
import coupon.CouponHomeFragment;
import coupon.Banner;

import pointlist.PointListFragment;

import calendar.CalendarPage;

import com.pridera.tw.home.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Navigation container that opens the app's pages on its own fragment stack.
 */
public class HomeFragment extends NavigationFragment {

    /**
     * The hosting activity, cast in onCreate; prepareNavigation and openDrawer read it, so they
     * must not run before onCreate.
     */
    private BaseActivity host;
    /**
     * A single instance is kept so that prepareNavigation can register the same object again
     * later.
     */
    private ButtonListener buttonListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view, so the layout is not attached here and its root layout
        // parameters are not applied from a container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the activity is not a BaseActivity, and host must
        // be set before the handlers below are registered on it.
        host = (BaseActivity) getActivity();

        BackHandler backHandler = new BackHandler();
        host.setListener(backHandler);

        buttonListener = new ButtonListener();
        // The same listener fills both click slots, so onClick tells the buttons apart only by
        // view id.
        host.setClickListeners(buttonListener, buttonListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag keeps HomeFragment2 from being added again on a later call of this method.
        if (!firstPageAdded) {
            firstPageAdded = true;
            // Passing false keeps the root page off the back stack, unlike the pages pushed by the
            // show methods, which all pass true.
            addFragment(new HomeFragment2(), false);
        }
    }

    public void showPrizeDraw(final ArrayList<ActivityItem> items, final int item_no) {
        PrizeDrawFragment home = new PrizeDrawFragment();
        // item_no must be a valid index into items, or get throws IndexOutOfBoundsException; the
        // same holds for showLoyaltyCard.
        home.setActivityInfo(items.get(item_no));
        this.addFragment(home, true);
    }

    public void showDefaultAwards() {
        showAwards(null);
    }

    public void showAwards(LinkTarget initialLink) {
        Fragment editor = new LinkEditor();
        Bundle bundle = new Bundle();
        // ModifyMode is always set, but the deep-link target is added only when one is given, so
        // showDefaultAwards passes a bundle holding just that flag.
        bundle.putBoolean("ModifyMode", true);
        if (initialLink != null) {
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
        }
        editor.setArguments(bundle);
        this.addFragment(editor, true);
    }

    public void showLoyaltyCard(final ArrayList<ActivityItem2> items, final int item_no) {
        LoyaltyFragment2 home = new LoyaltyFragment2();
        home.setCouponData(items.get(item_no));
        this.addFragment(home, true);
    }

    public void showMemberCard() {
        StartFragment home = new StartFragment();
        this.addFragment(home, true);
    }

    public void showDefaultPoints() {
        showPoints(null);
    }

    public void showPoints(LinkTarget initialLink) {
        Fragment editor = new PointsHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ModifyMode", true);
        if (initialLink != null) {
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
        }
        editor.setArguments(bundle);
        this.addFragment(editor, true);
    }

    public void showNotificationPages(final ArrayList<? extends Object> items, final int item_no) {
        PagerFragment home = new NotificationDetailFragment();
        // Items are set before the current page, and item_no is a position in that same list.
        home.setItems(items);
        home.setCurrentPage(item_no);
        this.addFragment(home, true);
    }

    public void showDefaultNotifications() {
        showNotifications(null);
    }

    public void showNotifications(LinkTarget initialLink) {
        Fragment entry = new NotificationListFragment();
        // Without a link the page gets no arguments at all, not an empty bundle; showPromoTabs,
        // showMessages and showCouponTabs follow the same rule.
        if (initialLink != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
            entry.setArguments(bundle);
        }
        this.addFragment(entry, true);
    }

    public void showSettings() {
        Fragment settings = new SettingsFragment();
        this.addFragment(settings, true);
    }

    public void showGiftRedemption() {
        Fragment entry = new GiftRedemptionFragment();
        this.addFragment(entry, true);
    }

    public void showPointList() {
        Fragment pointList = new PointListFragment();
        this.addFragment(pointList, true);
    }

    public void showHelp() {
        Fragment helpPage = new TermsFragment();
        this.addFragment(helpPage, true);
    }

    public void showDefaultPromoTabs() {
        showPromoTabs(null);
    }

    public void showRestaurantDetail(Restaurant restaurant, String transition) {
        RestaurantDetailFragment home = new RestaurantDetailFragment();
        home.setRestaurant(restaurant, transition);
        this.addFragment(home, true);
    }

    public void showCalendar() {
        // Opens the calendar with no arguments, while showCalendarEditor opens the same page class
        // with ModifyMode set.
        Fragment page = new CalendarPage();
        this.addFragment(page, true);
    }

    public void showCalendarEditor(LinkTarget initialLink) {
        Fragment editor = new CalendarPage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ModifyMode", true);
        if (initialLink != null) {
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
        }
        editor.setArguments(bundle);
        this.addFragment(editor, true);
    }

    public void showMealDetail(FilterForm form, String transition) {
        MealDetailFragment home = new MealDetailFragment();
        home.setMeal(form, transition);
        this.addFragment(home, true);
    }

    public void showPromoTabs(LinkTarget initialLink) {
        Fragment tabs = new PromoTabFragment();
        if (initialLink != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
            tabs.setArguments(bundle);
        }
        this.addFragment(tabs, true);
    }

    public void showDefaultMessages() {
        showMessages(null);
    }
    public void showMessages(LinkTarget initialLink) {
        Fragment home = new MessageTabFragment();
        if (initialLink != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
            home.setArguments(bundle);
        }
        this.addFragment(home, true);
    }

    public void showMessagePages(final ArrayList<? extends Object> items, final int item_no) {
        PagerFragment home = new MessagePagerFragment();
        home.setItems(items);
        home.setCurrentPage(item_no);
        this.addFragment(home, true);
    }

    public void showDiningTabs() {
        Fragment home = new TabsFragment();
        this.addFragment(home, true);
    }

    public void showMetro() {
        Fragment home = new MetroFragment();
        this.addFragment(home, true);
    }

    public void showProductDetail(final ArrayList<? extends Object> items, final int item_no) {
        PagerFragment home = new PromoProdDetailFragment();
        home.setItems(items);
        home.setCurrentPage(item_no);
        this.addFragment(home, true);
    }

    public void showProductById(ArrayList<? extends Object> items, String item_id) {
        // Linear search for the first record whose ITEM_ID, read as a string, equals item_id.
        // Every element must be a HashMap with a non-null ITEM_ID, or the cast or toString throws.
        // For records with ITEM_ID 5 and 7 and item_id "7", the loop stops with item_no 1.
        boolean found = false;
        int item_no = 0;
        while (item_no < items.size() && !found) {
            HashMap<String, Object> record = (HashMap<String, Object>)items.get(item_no);
            String id = record.get("ITEM_ID").toString();
            found = item_id.equals(id);
            // item_no advances only on a miss, so after a match it still points at the matching
            // record.
            if (!found) ++item_no;
        }
        // With no match, including an empty list, nothing is opened.
        if (found) {
            showProductDetail(items, item_no);
        }
    }

    public void showWebPageWithToolbar(String url) {
        WebPageFragment home = new WebPageFragment();
        home.setUrl(url);
        // The two web page methods differ only in this toolbar flag.
        home.setShowsToolbar(true);
        this.addFragment(home, true);
    }

    public void showWebPage(String url) {
        WebPageFragment home = new WebPageFragment();
        home.setUrl(url);
        home.setShowsToolbar(false);
        this.addFragment(home, true);
    }

    public void showMyBookings(final ArrayList<? extends Object> items, final int item_no) {
        PagerFragment home = new MyBookingFragment();
        home.setItems(items);
        home.setCurrentPage(item_no);
        this.addFragment(home, true);
    }

    public void showCouponPages(final ArrayList<? extends Object> items, final int item_no, int page_mode) {
        BasePagerFragment home = new CouponFragment();
        home.setItems(items);
        home.setCurrentPage(item_no);
        home.setPageMode(page_mode);
        this.addFragment(home, true);
    }

    public void showCouponTabs(LinkTarget initialLink) {
        CouponHomeFragment home = new CouponHomeFragment();
        if (initialLink != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUNDLE_DPLINK", initialLink);
            home.setArguments(bundle);
        }
        // Tab index 2 is set whenever the tabs are opened this way, with or without a link, while
        // showDefaultCouponTabs leaves the initial tab unset.
        home.setInitialTab(2);
        this.addFragment(home, true);
    }

    public void showDefaultCouponTabs() {
        Fragment tabs = new CouponHomeFragment();
        this.addFragment(tabs, true);
    }

    public void showCouponById(ArrayList<? extends Object> items, String item_name, int mode) {
        int item_no = -1;
        // A fresh list is filled with only the match, so the coupon pager never sees the other
        // coupons.
        ArrayList<Banner> pages = new ArrayList<Banner>();

        for (int i = 0; i < items.size(); ++i) {
            Banner record = (Banner)items.get(i);
            // record.id becomes a string by concatenation so it can be compared with item_name;
            // for an id of 42 the name is "42".
            String name = "" + record.id;
            if (name.equals(item_name)) {
                pages.add(record);
                // the page list holds only the matching item, so it opens at its first position
                item_no = 0;
                break;
            }
        }

        // -1 means no coupon matched, which is also the result for an empty list, so nothing
        // opens.
        if (item_no != -1) {
            showCouponPages(pages, item_no, mode);
        }
    }

    public void showEventById(ArrayList<? extends Object> items, String item_name, int mode) {
        int i = 0;
        // an empty list still opens the detail page at its first position
        int item_no = items.isEmpty() ? 0 : -1;

        // For events whose eventIds are "a", "b" and "c" and an item_name of "b", the loop stops
        // with i at 1 and the pager opens on the second event.
        while (i < items.size()) {
            EventDetailItem record = (EventDetailItem)items.get(i);

            // Every element must be an EventDetailItem with a non-null eventId; the first match wins.
            if (record.eventId.equals(item_name)) {
                item_no = i;
                break;
            }

            ++i;
        }

        // A non-empty list with no matching eventId leaves item_no at -1, so nothing opens.
        if (item_no != -1) {
            showEventPages(items, item_no, mode);
        }
    }

    public void showEventPages(final ArrayList<? extends Object> items, final int item_no, int mode) {
        EventPageFragment home = new EventPageFragment();
        home.setItems(items);
        // The page type comes from mode and is set before the current page, with the same items
        // list used for both.
        home.setPageType(mode);
        home.setCurrentPage(item_no);
        this.addFragment(home, true);
    }

    public void goBack() {
        popFragment();
    }

    public void pushFragment(Fragment fragment, boolean pushToBackStack) {
        // Lets other pages push any fragment; the back-stack flag goes straight to addFragment.
        addFragment(fragment, pushToBackStack);
    }

    /**
     * Leaves the current page; the list below it requests its data again when it resumes.
     */
    public void refresh() {
        popFragment();
    }

    /**
     * After an e-cash coupon is collected: its tickets.
     */
    public void showCollectedTickets() {
        showEcashTickets();
    }

    /**
     * The toolbar's left and right buttons go back through this stack again; the home page
     * sets its own left button while it is shown.
     */
    public void prepareNavigation() {
        host.setClickListeners(buttonListener, buttonListener);
    }

    /**
     * Throws ClassCastException unless the host activity is a HomeActivity.
     */
    public void openDrawer() {
        ((HomeActivity) host).openDrawer();
    }

    public void showProduct() {
        // Opens the promo tabs exactly as showDefaultPromoTabs does, with no deep-link arguments.
        showDefaultPromoTabs();
    }

    public void showMemberPoints() {
        // Same page as showPointList, with no arguments.
        showPointList();
    }

    /**
     * My tickets, which opens on its e-cash tab.
     */
    public void showEcashTickets() {
        showDefaultCouponTabs();
    }

    /**
     * Registered with the host in onCreate, it returns the boolean from popFragment unchanged as
     * the back-press result.
     */
    private class BackHandler implements BackPressHandler {
        @Override
        public boolean handleBackPressed() {
            return popFragment();
        }
    }

    /**
     * One instance serves both of the host's click-listener slots and is registered again by
     * prepareNavigation.
     */
    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                // The toolbar's back button pops one page, its reload button clears the whole
                // stack, and other ids are ignored.
                case R.id.back_button:
                    popFragment();
                    break;
                case R.id.reload_button:
                    popAllFragments();
                    break;
                default:
                    break;
            }
        }
    }
}
