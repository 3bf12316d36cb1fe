/*
 * Base fragment for a swipeable pager with left and right arrow buttons. Subclasses supply
 * layoutId and adapter, and onCreateView binds both to the pager and arrows. Each page selection
 * updates currentPage and clears scrollPending. In page mode 2, each selected page's item is
 * treated as a Banner and an impression is logged for its id. The arrows move one page at a time
 * within the size of items, so items must be set before an arrow is tapped.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;
import app.ui.BaseActivity;
import com.pridera.tw.R;
import coupon.Banner;

import java.util.ArrayList;

public abstract class BasePagerFragment extends Fragment {

    public BaseActivity host;
    protected ViewPager viewPager;
    protected PagerAdapter adapter;

    protected int backgroundRes = -1;
    public int currentPage = 0;
    public ArrayList<? extends Object> items;

    /**
     * Mode 2 needs every element of items to be a Banner, because onPageSelected casts without a
     * check.
     */
    protected int pageMode = 1;
    /**
     * Cleared on every page selection; setScrollPending is the only way to raise it.
     */
    protected boolean scrollPending = false;
    protected int layoutId;

    private ArrowClickListener clickListener;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            scrollPending = false;
            currentPage = position;
            if (pageMode == 2) {
                Banner item = (Banner)items.get(position);
                Analytics.getInstance().trackImpression(item.id);
            }
        }
    };

    public boolean isScrollPending() {
        return scrollPending;
    }

    protected BaseActivity getPageHost() {
        return host;
    }

    public void setPageMode(int mode) {
        pageMode = mode;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void setItems(ArrayList<? extends Object> itemList) {
        items = itemList;
    }

    public void setScrollPending(boolean flag) {
        scrollPending = flag;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The hosting activity must be a BaseActivity, because onResume calls host without a null
        // check.
        host = (BaseActivity)getActivity();
        clickListener = new ArrowClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // layoutId must be set before this runs. The layout must contain views with ids pager,
        // left and right, plus layout_root when backgroundRes is set.
        View root = inflater.inflate(layoutId, container, false);

        viewPager = (ViewPager)root.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // The page-change listener is attached only after the initial page is restored, so
        // restoring currentPage here neither logs a banner impression nor clears scrollPending.
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(pageListener);

        ImageButton arrow = (ImageButton)root.findViewById(R.id.left);
        arrow.setOnClickListener(clickListener);

        arrow = (ImageButton)root.findViewById(R.id.right);
        arrow.setOnClickListener(clickListener);

        // -1 keeps the layout's own background.
        if (backgroundRes != -1) {
            ViewGroup parent = (ViewGroup)root.findViewById(R.id.layout_root);
            parent.setBackgroundResource(backgroundRes);
        }

        return root;
    }

    @Override
    public void onResume() {
        host.setLeftVisibility(0);
        host.setStatusBar(R.color.logo_red);
        super.onResume();
    }

    class ArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A view id other than left or right leaves index at 0, so that click jumps to the
            // first page.
            int index = 0;
            switch (v.getId()) {
                case R.id.left:
                    index = viewPager.getCurrentItem() - 1;
                    break;

                case R.id.right:
                    index = viewPager.getCurrentItem() + 1;
                    break;
            }
            // Example: on page 0 a left tap gives -1 and is ignored; with 3 items on page 2, a
            // right tap gives 3 and is ignored, so the arrows never wrap.
            if (index >= 0 && index < items.size()) {
                viewPager.setCurrentItem(index, true);
            }
        }
    }
}
