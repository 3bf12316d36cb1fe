/*
 * Exercises the dining page that the home activity's restoButton opens, checked against the
 * restaurants in the server data. openDining clicks that button and waits until the sliding tab
 * strip holds three tabs. firstRow polls the pager's children for the page laid out at the current
 * item whose RecyclerView has rows. firstRowOf measures and lays that list out at a fixed size so
 * its first row view exists. Tests click rows to reach the meal or restaurant detail fragment and
 * read its text views by id, and assertLinkOpens checks the ACTION_VIEW intent of the page's web
 * button.
 */
package com.pridera.tw.dining;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dining.MealDetailFragment;
import dining.RestaurantDetailFragment;

/** The dining page of the home restoButton, against stubs/server/data.json (restaurants). */
@RunWith(RobolectricTestRunner.class)
public class DiningTest {

    /**
     * Reads a TextView's text by id from the whole activity window, where the detail fragment on
     * top is showing.
     */
    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the dining page and returns its tab row once the server's tabs are built. */
    private static ViewGroup openDining(HomeActivity activity) {
        activity.findViewById(R.id.restoButton).performClick();
        // The tab views are children of the strip's first child, which the tests count and click
        // by index.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Exactly three tabs are expected: index 0 is the meal tab and the others are restaurant
        // categories.
        waitFor(() -> tabs.getChildCount() == 3);
        return tabs;
    }

    /** The first row of the list on the pager's current page, once the server filled it. */
    private static View firstRow(ViewPager pager) {
        // A holder array lets the polling lambda hand out the list it found.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                list[0] = page.findViewById(R.id.recycler_view);
                // A ViewPager places page i at left i times its width, so this picks the current
                // item's page among the kept pages; e.g. item 2 with width 480 picks the page
                // whose left is 960.
                if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()
                        && list[0].getAdapter().getItemCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        // Reached only after a match, so list[0] is the current page's list.
        return firstRowOf(list[0]);
    }

    private static View firstRowOf(RecyclerView list) {
        // Measuring at exactly 480 by 800 and laying out makes the RecyclerView create its row
        // views, so getChildAt(0) is the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    /** Taps the page's "前往網頁" button and checks the restaurant's page is viewed. */
    private static void assertLinkOpens(HomeActivity activity) {
        activity.findViewById(R.id.right_btn).performClick();
        // getNextStartedActivity takes the intent off Robolectric's record of started activities,
        // so each intent is read once.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The meal page and the restaurant page must both link to the same restaurant page, so a
        // meal's link points at its restaurant.
        assertEquals("https://www.mall.example/newweb/restaurant.aspx?id=ding", view.getDataString());
    }

    @Test
    public void tabsComeFromTheServerAndAMealOpensItsDetail() {
        // The dining page is used without logging in.
        HomeActivity activity = startHome();
        ViewGroup tabs = openDining(activity);
        // "@推薦美食" is the meal tab, the other categories are restaurant tabs
        assertEquals("推薦美食", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("異國料理", ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_text)).getText().toString());

        // The pager starts on the meal tab, so the first row is the first meal.
        View row = firstRow(activity.findViewById(R.id.pager));
        assertEquals("三杯雞套餐", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        waitFor(() -> topPage(activity) instanceof MealDetailFragment);
        assertEquals("三杯雞套餐", text(activity, R.id.name));
        // The summary must join restaurant name, description and phone number with " | ".
        assertEquals("鼎香小館 | 九層塔香氣十足。 | 0223450001", text(activity, R.id.summary));
        assertEquals("B1 美食街", text(activity, R.id.location));
        assertLinkOpens(activity);
    }

    @Test
    public void aReplyFillsOnlyTheTabThatAskedForIt() {
        HomeActivity activity = startHome();
        ViewGroup tabs = openDining(activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Waiting for the first tab's rows makes the clicks below happen after the page's first
        // load.
        firstRow(pager);
        // The user moves on before the lists asked for come back.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(2).performClick();
        // Tab 2's first row must be tab 2's own restaurant and not a row from a reply that tab 1
        // or tab 0 asked for.
        assertEquals("Trattoria 義式餐廳", ((TextView) firstRow(pager).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aRestaurantOpensWithItsDetailsAndCall() {
        HomeActivity activity = startHome();
        ViewGroup tabs = openDining(activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        firstRow(pager);
        // Tab 1 is the first restaurant category, and its first row is the restaurant checked
        // below.
        tabs.getChildAt(1).performClick();
        firstRow(pager).performClick();
        waitFor(() -> topPage(activity) instanceof RestaurantDetailFragment);
        assertEquals("鼎香小館", text(activity, R.id.name));
        assertEquals("B1 美食街", text(activity, R.id.address));
        assertEquals("0223450001", text(activity, R.id.phone_number));
        // The two ranges of hours may be separated by spaces, pipes or line breaks, so the text is
        // matched with a pattern.
        assertTrue(text(activity, R.id.business_hours).matches("週一至週五 11:00-21:00[ |\\n]+週六、週日 10:30-22:00"));
        assertEquals("每月第一個週一", text(activity, R.id.off_period));
        assertEquals("NT$300", text(activity, R.id.average_price));
        // The detail page's own pager, viewpager, which is not the dining page's pager, must hold
        // two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertLinkOpens(activity);

        // The call button asks first; pressing the dialog's positive button starts the dial.
        activity.findViewById(R.id.call_btn).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wait on a condition that is already true, placed before the dial intent is read.
        waitFor(() -> true);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0223450001", dial.getDataString());

        // Its meals open as the meal tab's do.
        ViewGroup meals = activity.findViewById(R.id.meal_container);
        // The restaurant's meal list is laid out by hand like the pager's lists, then its first
        // meal is clicked.
        firstRowOf((RecyclerView) meals.findViewById(R.id.recycler_view)).performClick();
        waitFor(() -> topPage(activity) instanceof MealDetailFragment);
        assertEquals("三杯雞套餐", text(activity, R.id.name));
    }
}
