/*
 * Tests the message tabs that the home page's newsButton opens, with a logged-in member.
 * openMessages clicks that button and returns the MessageTabFragment it puts on top. list finds
 * the RecyclerView of whichever child fragment the tab host shows in its tabcontent, so it must be
 * called again after each tab switch. rowText and icon read views of a row by child index. The
 * tests check each tab's rows from the server, that an event's link and a deep link open pages,
 * and that a notice's read mark survives leaving and reopening the tabs.
 */
package com.pridera.tw.event;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.EventPageFragment;
import app.event.MessagePagerFragment;
import app.event.MessageTabFragment;
import app.promo.LinkParser;
import app.promo.WebPageFragment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The button is waited for because the home page's view may not be built yet right after the
     * activity starts.
     */
    static MessageTabFragment openMessages(HomeActivity activity) {
        waitFor(() -> activity.findViewById(R.id.newsButton) != null);
        activity.findViewById(R.id.newsButton).performClick();
        waitFor(() -> topPage(activity) instanceof MessageTabFragment);
        return (MessageTabFragment) topPage(activity);
    }

    static RecyclerView list(MessageTabFragment tabs) {
        // The list belongs to the tab host's current child fragment, so a reference taken before a
        // tab switch still points at the old tab's list; the tests call list(tabs) inside their
        // waits for that reason.
        return tabs.getChildFragmentManager().findFragmentById(android.R.id.tabcontent).getView().findViewById(R.id.recycler_view);
    }

    static String rowText(RecyclerView rows, int i, int id) {
        // Child i is the i-th row attached to the RecyclerView, which matches adapter position i
        // only while the list is scrolled to the top.
        return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void eventTabsListTheServersEventsAndAPageLinkOpens() {
        logIn();
        HomeActivity activity = startHome();
        MessageTabFragment tabs = openMessages(activity);
        RecyclerView global = list(tabs);
        // The first tab must hold exactly two events, in this order.
        waitFor(() -> global.getChildCount() == 2);
        assertEquals("聖誕廣場音樂會", rowText(global, 0, R.id.event_title));
        assertEquals("耶誕點燈", rowText(global, 1, R.id.event_title));

        FragmentTabHost host = tabs.getView().findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(1).performClick();
        // Count and title are polled together because right after the click the list found may
        // still be the previous tab's.
        waitFor(() -> list(tabs).getChildCount() == 1 && rowText(list(tabs), 0, R.id.event_title).equals("親子手作薑餅屋"));

        host.getTabWidget().getChildTabViewAt(0).performClick();
        waitFor(() -> list(tabs).getChildCount() == 2);
        // Row 1 is clicked, and its page is then found in the event pager by title rather than by
        // index.
        list(tabs).getChildAt(1).performClick();
        waitFor(() -> topPage(activity) instanceof EventPageFragment);
        ViewPager pager = topPage(activity).getView().findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        TextView link = null;
        // The pager keeps several pages as children, so the page showing the clicked event is
        // chosen by its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.event_title)).getText().toString().equals("耶誕點燈")) link = page.findViewById(R.id.link);
        }
        Spanned text = (Spanned) link.getText();
        // The link text must carry exactly one ClickableSpan, and calling its onClick acts as a
        // tap on the linked text.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(link);
        waitFor(() -> topPage(activity) instanceof WebPageFragment);
    }

    @Test
    public void aDeepLinkPicksTheTab() {
        logIn();
        HomeActivity activity = startHome();
        // The parsed link goes straight to the router's showMessages, which must end on an event
        // page.
        router(activity).showMessages(LinkParser.parse("activity/promo;E02"));
        waitFor(() -> topPage(activity) instanceof EventPageFragment);
    }

    static ImageView icon(RecyclerView rows, int i) {
        return rows.getChildAt(i).findViewById(R.id.icon);
    }

    @Test
    public void aNoticeOpenedStaysReadAcrossReloads() {
        logIn();
        HomeActivity activity = startHome();
        MessageTabFragment tabs = openMessages(activity);
        FragmentTabHost host = tabs.getView().findViewById(android.R.id.tabhost);
        // Tab 2's second row starts out with the unread mark.
        host.getTabWidget().getChildTabViewAt(2).performClick();
        waitFor(() -> list(tabs).getChildCount() == 2);
        // getCreatedFromResId gives the drawable resource the icon was made from.
        assertEquals(R.drawable.icon_mark, shadowOf(icon(list(tabs), 1).getDrawable()).getCreatedFromResId());
        list(tabs).getChildAt(1).performClick();
        waitFor(() -> topPage(activity) instanceof MessagePagerFragment);

        // Two backs leave the notice and then the tabs, so openMessages builds a new tab fragment
        // whose list loads again.
        activity.onBackPressed();
        waitFor(() -> topPage(activity) instanceof MessageTabFragment);
        activity.onBackPressed();
        MessageTabFragment again = openMessages(activity);
        ((FragmentTabHost) again.getView().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        waitFor(() -> list(again).getChildCount() == 2);
        // Only the opened row 1 switches to the opened mark, and row 0 keeps the unread one, so
        // the read state is kept for each notice.
        assertEquals(R.drawable.icon_mark_opened, shadowOf(icon(list(again), 1).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_mark, shadowOf(icon(list(again), 0).getDrawable()).getCreatedFromResId());
    }
}
