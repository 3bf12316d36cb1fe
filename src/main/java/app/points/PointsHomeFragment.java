/*
 * Hosts the three points pages (info, point list, add point) in a ViewPager with three tab buttons
 * above it. Tab numbers are 1 to 3 and page indexes are 0 to 2. Tab clicks and page swipes both go
 * through selectTab, which moves the pager, recolors the buttons and notifies the single
 * TabChangeListener. ScanFragment registers as that listener to start and stop its camera. The
 * views and pager are built in onResume, but only while the current tab is not 3.
 */
package app.points;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;

import app.deeplink.HomeFragment;
import app.promo.LinkTarget;
import app.notification.NotificationListFragment;
import app.ui.BaseActivity;
import app.util.DialogUtil;
import pointlist.PointListFragment;

public class PointsHomeFragment extends Fragment {

    private View rootView = null;
    private BaseActivity activity;
    private HomeFragment parentFragment;
    private Button infoTabButton = null;
    private Button pointTabButton = null;
    private Button addPointTabButton = null;
    private ViewPager viewPager = null;
    /**
     * Starts at 1, so on first resume the info page is shown and its button is highlighted.
     */
    private int currentTab = 1;
    private TabPagerAdapter pagerAdapter = null;
    private boolean firstLoad = true;
    private TabChangeListener tabChangeListener = null;
    /**
     * Each button's tag is set to its tab number in onResume before this listener is attached, so
     * the Integer cast always finds a value.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer tab = ((Integer) v.getTag());
            selectTab(tab);
        }
    };

    public PointsHomeFragment() {
        // Required empty public constructor
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Each tab maps to page tab - 1, so tab 3 is page 2. A value outside 1..3 is still stored, no page
     * changes, every button gets colorOff, and the listener is still notified.
     */
    private void selectTab(Integer tab) {
        currentTab = tab;
        switch (tab) {
            case 1:
                viewPager.setCurrentItem(tab - 1);
                break;
            case 2:
                viewPager.setCurrentItem(tab - 1);
                break;
            case 3:
                viewPager.setCurrentItem(tab - 1);
                break;

        }

        // Tab 2, for example, colors the point button with colorOn and the other two with
        // colorOff.
        int colorOn = Color.parseColor("#ff671b");
        int colorOff = Color.parseColor("#7f000000");
        infoTabButton.setTextColor(getCurrentTab() == 1 ? colorOn : colorOff);
        pointTabButton.setTextColor(getCurrentTab() == 2 ? colorOn : colorOff);
        addPointTabButton.setTextColor(getCurrentTab() == 3 ? colorOn : colorOff);

        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(getCurrentTab());
        }
    }

    private void setupPager(ViewPager viewPager) {
        // Pages go into the child fragment manager, so each page's getParentFragment() is this
        // fragment. Adding them in this order makes page indexes 0, 1 and 2 match tabs 1, 2 and 3.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        NotificationListFragment notificationFragment = new NotificationListFragment();
        notificationFragment.setLoading(true);
        pagerAdapter.addFragment(notificationFragment, "info");
        PointListFragment pointListFragment = new PointListFragment();
        pointListFragment.setHasData(true);
        pagerAdapter.addFragment(pointListFragment, "point");
        AddPointFragment addPointFragment = new AddPointFragment();
        // Passing this lets the add-point page hand the reference on to ScanFragment.
        addPointFragment.setCallback(this);
        pagerAdapter.addFragment(addPointFragment, "addpoint");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one. ScanFragment calls this
     * on each of its resumes.
     */
    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // A direct cast, so the parent must be a HomeFragment or absent, or a ClassCastException
        // is thrown.
        parentFragment = (HomeFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_points_home, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the add-point tab is current, the whole setup is skipped. The existing pager,
        // buttons and listener stay as they are, and a running scan page is not rebuilt.
        if (getCurrentTab() != 3) {
            firstLoad = false;

            activity.setLeftVisibility(View.INVISIBLE);
            activity.setStatusBar(R.color._FFFAA62A);
            activity.showToolbar();
            activity.setTitleResource(R.string.POINT);

            infoTabButton = (Button) rootView.findViewById(R.id.information_tab_button);
            // Tags 1, 2 and 3 are the tab numbers that tabClickListener reads back.
            infoTabButton.setTag(1);
            infoTabButton.setOnClickListener(tabClickListener);

            pointTabButton = (Button) rootView.findViewById(R.id.points_tab_button);
            pointTabButton.setTag(2);
            pointTabButton.setOnClickListener(tabClickListener);

            addPointTabButton = (Button) rootView.findViewById(R.id.addpoints_tab_button);
            addPointTabButton.setTag(3);
            addPointTabButton.setOnClickListener(tabClickListener);

            viewPager = (ViewPager) rootView.findViewById(R.id.points_viewpager);
            int colorOn = Color.parseColor("#ff671b");
            int colorOff = Color.parseColor("#7f000000");
            // With currentTab still 1 on first load, only the info button starts in colorOn.
            infoTabButton.setTextColor(getCurrentTab() == 1 ? colorOn : colorOff);
            pointTabButton.setTextColor(getCurrentTab() == 2 ? colorOn : colorOff);
            addPointTabButton.setTextColor(getCurrentTab() == 3 ? colorOn : colorOff);

            setupPager(viewPager);
            // onPageSelected(position) turns a page index back into a tab number; for example, page 2
            // becomes tab 3.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectTab(position + 1);
                }
            });
            // Writes "no" under the "notification" key through DialogUtil each time the setup
            // runs.
            DialogUtil.saveSetting(getContext(), "notification", "no");
            Bundle extras = getArguments();
            // When arguments are present, selectTab is not called. No listener is notified, and
            // the pager stays on its default page 0.
            if (extras != null) {
                LinkTarget promoTarget = extras.getParcelable("BUNDLE_DPLINK");
            } else {
                // On a plain launch this syncs the pager, the colors and the listener with
                // currentTab.
                selectTab(getCurrentTab());
            }
        }
    }

    /**
     * Receives the 1-based tab number after each selection.
     */
    public interface TabChangeListener {
        void onTabSelected(int tab);
    }

}
