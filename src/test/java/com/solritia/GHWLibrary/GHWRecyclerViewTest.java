/*
 * Checks GHWRecyclerView in two settings: inside the app, where HomeActivity's product button
 * fills it from the server after a log-in, and alone in a bare activity with a hand-made
 * DataSource and ItemListener. The second test records the listener's callbacks in a list and
 * expects exactly one attach event once the view has been laid out.
 */
package com.solritia.GHWLibrary;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.solritia.android.framework.ui.GHWIndexPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GHWRecyclerViewTest {

    /** The product page (HomeActivity's product button) lists the server's products through GHWRecyclerView. */
    @Test
    public void productPageListsTheServersProducts() {
        logIn();
        HomeActivity activity = startHome();
        activity.findViewById(R.id.productButton).performClick();
        // Both conditions are needed: the id must resolve to a GHWRecyclerView and that view must
        // have rows, which appear only after the server's reply is bound.
        waitFor(() -> activity.findViewById(R.id.recyclerView) instanceof GHWRecyclerView
                && ((GHWRecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        GHWRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Child 0 is the first row on screen; its nameText holds the product name.
        TextView name = list.getChildAt(0).findViewById(R.id.nameText);
        assertEquals("聖誕限定禮盒", name.getText().toString());
    }

    /** A row put on screen is reported to the item listener as attached (not as detached). */
    @Test
    public void rowsReportAttachingAndDetaching() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHWRecyclerView list = new GHWRecyclerView(activity, null);
        List<String> events = new ArrayList<>();
        list.dataSource = new GHWRecyclerView.DataSource() {
            // The data source answers zero sections and one row, and the assertion below expects
            // exactly one row to be put on screen from that.
            public int numberOfSections(GHWRecyclerView.IndexedAdapter adapter) {
                return 0;
            }

            public int numberOfRows(GHWRecyclerView.IndexedAdapter adapter, int section) {
                return 1;
            }

            public void bindRow(RecyclerView.ViewHolder holder, GHWIndexPath indexPath) {
            }

            public void bindSectionHeader(RecyclerView.ViewHolder holder, int section) {
            }

            public RecyclerView.ViewHolder createRow(RecyclerView parent, GHWIndexPath indexPath) {
                // A plain TextView is wrapped in a SimpleViewHolder; nothing is bound, since only
                // the attach events matter here.
                return new GHWRecyclerView.SimpleViewHolder(new TextView(activity));
            }

            public RecyclerView.ViewHolder createSectionHeader(RecyclerView parent, int viewType) {
                // Returns null because the test gives no section headers.
                return null;
            }
        };
        list.itemListener = new GHWRecyclerView.ItemListener() {
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {
            }

            public void onItemLongClick(View view, GHWIndexPath indexPath) {
            }

            public void onViewAttached(RecyclerView.ViewHolder holder) {
                events.add("attached");
            }

            public void onViewDetached(RecyclerView.ViewHolder holder) {
                events.add("detached");
            }
        };
        // Setting the content view attaches the list; the idle then runs layout, which creates and
        // attaches its rows.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one attached event and no detached event.
        assertEquals(Arrays.asList("attached"), events);
    }
}
