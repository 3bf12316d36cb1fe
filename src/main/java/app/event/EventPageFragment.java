/*
 * Shows event or opening items in a pager, using EventAdapter for the pages and logging each shown
 * page to Analytics. onCreate builds the adapter and layout settings. onCreateView attaches the
 * page listener and logs the current page. onResume sets the title and picks homeFragment, which
 * the adapter's link listener uses. pageType chooses between the event and opening strings for
 * both the title and the analytics name, and it is read when pages are logged and in onResume.
 */
package app.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;
import app.deeplink.HomeFragment;
import app.promo.PagerFragment;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

public class EventPageFragment extends PagerFragment {
    protected HomeFragment homeFragment;


    /**
     * Only onPageSelected acts: it logs the page at the given position. The other two callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            announcePage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 0 selects the event strings; any other value selects the opening strings.
     */
    private int pageType = 0;

    private void announcePage(int index) {
        // The cast assumes items holds EventDetailItem objects, and index must be within items.
        EventDetailItem item = (EventDetailItem) items.get(index);
        String title;
        if (pageType == 0) {
            title = getString(R.string.page_event);
        } else {
            title = getString(R.string.page_opening);
        }
        // Logs the page category as the event name and the item title as its detail, e.g. an event
        // page at index 2 logs that item's title under the event string.
        Analytics.getInstance().logEvent(title, item.title);
    }
    public void setPageType(int type) {
        pageType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener reads homeFragment when a link is clicked. homeFragment is assigned only in
        // onResume.
        EventAdapter adapter = new EventAdapter(getPageHost());
        adapter.setItems(items);
        adapter.setListener(new EventAdapter.OnLinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                homeFragment.showWebPage(url);
            }
        });
        this.adapter = adapter;
        layoutId = R.layout.page_event;
        backgroundRes = R.drawable.background;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listener only hears later page changes, so the page shown first is logged directly
        // below when items exist.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        if (items != null) {
            announcePage(currentPage);
        }
        return view;
    }



    @Override
    public void onResume() {
        getPageHost().setLeftVisibility(View.VISIBLE);
        getPageHost().setStatusBar(R.color.page_item_background);
        if (pageType == 0) {
            host.setTitleResource(R.string.page_event);
        } else {
            host.setTitleResource(R.string.page_opening);
        }
        // Compares class names exactly, so a parent that is a subclass of HomeFragment goes to the
        // else branch; getParentFragment must be non-null here.
        if(getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {
            homeFragment = (HomeFragment)getParentFragment();
        } else {
            homeFragment = ((HomeActivity)host).getContentRouter();
        }
        super.onResume();
    }
}
