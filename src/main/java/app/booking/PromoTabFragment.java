/*
 * Runs a two-tab screen, with products on tab 1 and the booking list on tab 2, keeping the tab
 * buttons and a ViewPager in step through the 1-based currentPage. selectTab moves the pager and
 * restyles the buttons; pager swipes call back into selectTab and refresh the empty state of the
 * matching child. Each onResume looks the views up again and builds a fresh adapter with new child
 * fragments. It then restores the kept tab and applies any deep link in the arguments: group 2
 * picks a tab after a delay, and group 9 passes a product id to the product fragment.
 */
package app.booking;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;

import app.deeplink.HomeFragment;
import app.points.TabPagerAdapter;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import booking.ProductFragment;

public class PromoTabFragment extends Fragment {

    private BaseActivity host;
    private HomeFragment parentFragment;

    /**
     * A 1-based tab number, kept in the fragment, so it outlives each resume's rebuilt pager.
     */
    private int currentPage = 1;
    private Button prodButton = null, bookingButton = null;
    private ViewPager pager = null;
    private TabPagerAdapter pagerAdapter;
    ProductFragment prodFragment;
    BookingListFragment bookingFragment;
    private View rootView = null;
    private boolean firstRun = true;

    // 深層連結指定的商品，沒有時為 -1
    private int pendingPosition = -1;

    /**
     * The tag holds 1 or 2 as set in onResume; each tap builds new child fragments and a new
     * adapter before switching.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Integer tab = (Integer) view.getTag();
            initPages(pager);
            selectTab(tab);
        }
    };

    /**
     * Tab 1 maps to pager index 0 and tab 2 to index 1; any other value is still stored and
     * restyled but moves nothing and changes no style.
     */
    private void selectTab(Integer tab) {

        currentPage = tab;

        switch (tab) {

            case 1:
                pager.setCurrentItem(tab - 1);
                break;

            case 2:
                pager.setCurrentItem(tab - 1);
                break;
        }

        updateTabStyles();
    }

    /**
     * The active tab gets the highlight text color and a visible bar; the other bar turns
     * INVISIBLE and keeps its space. The buttons and rootView must already be set, which happens
     * in onCreateView and onResume.
     */
    private void updateTabStyles() {

        switch (currentPage) {

            case 1:
                prodButton.setTextColor(Color.parseColor("#ff671b"));
                bookingButton.setTextColor(Color.parseColor("#7f000000"));
                rootView.findViewById(R.id.prodTabBar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.bookingTabBar).setVisibility(View.INVISIBLE);
                break;

            case 2:
                prodButton.setTextColor(Color.parseColor("#7f000000"));
                bookingButton.setTextColor(Color.parseColor("#ff671b"));
                rootView.findViewById(R.id.prodTabBar).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.bookingTabBar).setVisibility(View.VISIBLE);
                break;
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager reports a 0-based index, e.g. 1 becomes tab 2; the matching child then
            // refreshes its empty state. A booking list not yet resumed has no list view yet; its
            // own resume loads the list and sets that state.
            currentPage = position + 1;
            selectTab(currentPage);

            if (currentPage == 1) {
                prodFragment.updateEmptyView();
            }
            else if (currentPage == 2 && bookingFragment.isResumed()) {
                bookingFragment.updateEmptyState();
            }
        }
    };

    /**
     * The product fragment is added first and the booking list second, matching the tab-to-index
     * mapping in selectTab. The fields are replaced, so later calls reach the new instances.
     */
    private void initPages(ViewPager pager) {

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        prodFragment = new ProductFragment();
        pagerAdapter.addFragment(prodFragment, "prod");
        bookingFragment = new BookingListFragment();
        pagerAdapter.addFragment(bookingFragment, "booking");

        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The activity must be a BaseActivity and the parent a HomeFragment, or the casts throw.
        host = (BaseActivity) getActivity();
        parentFragment = (HomeFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.promo_tab, container, false);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        firstRun = false;

        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.colorPrimary);
        host.showToolbar();
        host.setTitleResource(R.string.strBooking);

        // These tags are what tabClickListener reads back as the tab number.
        prodButton = rootView.findViewById(R.id.btnProdTab);
        prodButton.setTag(1);
        prodButton.setOnClickListener(tabClickListener);
        bookingButton = rootView.findViewById(R.id.btnBookingTab);
        bookingButton.setTag(2);
        bookingButton.setOnClickListener(tabClickListener);
        pager = rootView.findViewById(R.id.promoTabPager);
        // setOnPageChangeListener replaces any earlier listener, so running this on every resume
        // does not stack listeners.
        pager.setOnPageChangeListener(pageChangeListener);
        // Styles follow the kept tab even before the new adapter exists.
        updateTabStyles();
        initPages(pager);
        // The new adapter starts on the first page, so the kept tab is shown again; a link below
        // may pick another.
        selectTab(currentPage);

        // handle the deep link bundle
        Bundle bundle = getArguments();

        // With no arguments, the kept tab is simply selected.
        if (bundle == null) {
            selectTab(currentPage);
        }
        else {
            LinkTarget linkTarget = bundle.getParcelable("BUNDLE_DPLINK");

            // Arguments without a link (or whose link was used already) restore the kept tab.
            if (linkTarget == null) {
                selectTab(currentPage);
                return;
            }

            // targetId must parse as an int or parseInt throws. Id 0 selects tab 1 after 100 ms,
            // and id 1 goes to tab 1 and then to tab 2 one second later. Any other id leaves only
            // the kept tab.
            if (linkTarget.group == 2) {

                int id = Integer.parseInt(linkTarget.targetId);

                switch (id) {

                    case 0:
                        // currentPage is set at once, while the pager moves only when the posted
                        // runnable runs.
                        currentPage = 1;
                        // Created inside onResume, the Handler posts to the main thread, so the
                        // delayed selectTab touches views on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectTab(1);
                            }
                        }, 100);
                        break;

                    case 1:
                        currentPage = 2;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 先移到第一個，再移到第二個
                                selectTab(1);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectTab(2);
                                    }
                                }, 1000);
                            }
                        }, 100);
                        break;
                }
            }
            else if (linkTarget.group == 9) {

                // 商品頁指定的商品
                int id = Integer.parseInt(linkTarget.targetId);
                pendingPosition = id;

                // Only positive ids are passed to the product fragment; 0 or a negative id is
                // stored in pendingPosition alone.
                if (id > 0) {
                    prodFragment.setPendingTab(id);
                }
            }
        }
    }
}
