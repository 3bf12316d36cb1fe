/*
 * Shows three coupon pages in a CustomViewPager whose swiping is turned off, so the page changes
 * only through three tab buttons whose text color marks the current one. onResume finds the
 * buttons and pager, builds a new adapter with new page fragments, applies any deep link found in
 * the arguments, and then selects currentTab again. Tabs are numbered 1 to 3 while pages are 0 to
 * 2: selectTab maps tab n to page n-1, and the page listener maps back. currentTab is shared by
 * tab clicks, page changes and onResume.
 */
package coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solritia.GHWLibrary.CustomViewPager;
import com.pridera.tw.R;

import app.deeplink.HomeFragment;
import app.points.TabPagerAdapter;
import app.promo.LinkTarget;
import app.ui.BaseActivity;

public class CouponHomeFragment extends Fragment {

    /**
     * Looked up again on every resume; updateTabColors reads all three, so selectTab can only run
     * once onResume has set them.
     */
    private Button tabButtonFirst = null;
    private Button tabButtonSecond = null;
    private Button tabButtonThird = null;

    private CustomViewPager pager = null;
    /**
     * Tab number from 1 to 3, kept across resumes so that a rebuilt adapter can return to the same
     * page.
     */
    private int currentTab = 1;
    private TabPagerAdapter pagerAdapter = null;
    private View rootView = null;
    private BaseActivity host;
    private HomeFragment parentFragment;
    private boolean firstLoad = true;

    /**
     * Copied into currentTab only in onCreate, so setInitialTab has an effect only when it is
     * called before the fragment is created.
     */
    private int initialTab = 1;

    //切到特定coupon channel
    private int couponClassifyId = -1;

    /**
     * Replaced on every setupPager call; cfFragment is the page that receives a deep link's
     * classify id.
     */
    CouponListFragment2 efFragment;
    CouponListFragment cfFragment;
    MyCouponFragment mcfFragment;

    //切換Tab
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Builds a new adapter with new page fragments before switching, so each tab click
            // starts all three pages afresh.
            setupPager(pager);
            // The tag is the tab number (1, 2 or 3) that onResume set on the button.
            Integer tabValue = (Integer)v.getTag();
            //更新目前tab
            selectTab(tabValue);
        }

    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

            // Example: page 2 becomes tab 3.
            currentTab = position + 1;
            selectTab(currentTab);
        }
    };

    //--------- Method -----------//
    // region

    @Override
    //Fragment生命週期 - 建立Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts throw ClassCastException if the host activity or the parent fragment is of
        // another type.
        host = (BaseActivity) getActivity();
        parentFragment = (HomeFragment)getParentFragment();
        currentTab = initialTab;
    }

    @Override
    //Fragment生命週期 - 建立View
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_coupon_home, container, false);

        return rootView;
    }

    @Override
    //Fragment生命週期 - Tab Activity進入Resume
    public void onResume() {
        super.onResume();

        firstLoad = false;

        //關閉左側Menu按鈕
        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.orange2);
        host.showToolbar();
        host.setTitleResource(R.string.coupon);

        //Find tab button
        tabButtonFirst = rootView.findViewById(R.id.button_tab_1);
        tabButtonFirst.setTag(1);
        tabButtonFirst.setOnClickListener(tabClickListener);

        tabButtonSecond = rootView.findViewById(R.id.button_tab_2);
        tabButtonSecond.setTag(2);
        tabButtonSecond.setOnClickListener(tabClickListener);

        tabButtonThird = rootView.findViewById(R.id.button_tab_3);
        tabButtonThird.setTag(3);
        tabButtonThird.setOnClickListener(tabClickListener);


        //Find ViewPager
        pager = rootView.findViewById(R.id.ef_pager);
        pager.setOnPageChangeListener(pageChangeListener);
        //禁止滑動
        pager.setScroll(false);

        //更新Tab顏色
        updateTabColors();

        //設定Fragment
        setupPager(pager);

        //解析Deeplink是否從其他功能進來, 如果是指定要顯示哪一個Tab
        Bundle bundle = getArguments();
        if (bundle != null) {
            LinkTarget linkTarget = bundle.getParcelable("BUNDLE_DPLINK");
            if(linkTarget != null && linkTarget.group == 4) {
                // A non-numeric targetId throws NumberFormatException out of onResume.
                couponClassifyId = Integer.parseInt(linkTarget.targetId);
                Log.e("coupon_classify_id",couponClassifyId+"");
                // Ids of zero or below leave the list page's pending id at -1. cfFragment was just
                // created by setupPager above, so the id reaches the page that will actually be
                // shown.
                if(couponClassifyId>0) {
                    cfFragment.setClassifyId(couponClassifyId);
                }
                //只在進來第一調用時修改，後面如果再叫，不再修改
                currentTab = 2;
                selectTab(currentTab);
                // Clearing the arguments keeps the same link from being applied on later resumes.
                bundle.clear();
            }else if(linkTarget != null && linkTarget.group == 13) {
                // Group 13 (e-cash list) links open the first tab.
                currentTab = 1;
                selectTab(currentTab);
                bundle.clear();
            }
        }
        // The new adapter starts at page 0, so the tab remembered in currentTab is applied again.
        selectTab(currentTab);

    }

    /**
     * Set the initial tab
     * @param tab: tab index
     */
    public void setInitialTab(int tab) {
        initialTab = tab;
    }

    /**
     * Selected specified Tab
     * @param tab
     */
    private void selectTab(Integer tab) {
        currentTab = tab;
        // A value outside 1 to 3 is still stored in currentTab but moves no page, and
        // updateTabColors then changes no color.
        switch (tab) {
            case 1:
            case 2:
            case 3:
                pager.setCurrentItem(tab - 1);
                break;
        }
        updateTabColors();
    }

    /**
     * Update Tab colors
     */
    private void updateTabColors() {
        // The current tab gets the highlight color and the other two the translucent one; any
        // other value leaves the colors as they are.
        switch (currentTab) {

            case 1:
                tabButtonFirst.setTextColor(Color.parseColor("#ff671b"));
                tabButtonSecond.setTextColor(Color.parseColor("#7f000000"));
                tabButtonThird.setTextColor(Color.parseColor("#7f000000"));
                break;
            case 2:
                tabButtonFirst.setTextColor(Color.parseColor("#7f000000"));
                tabButtonSecond.setTextColor(Color.parseColor("#ff671b"));
                tabButtonThird.setTextColor(Color.parseColor("#7f000000"));
                break;
            case 3:
                tabButtonFirst.setTextColor(Color.parseColor("#7f000000"));
                tabButtonSecond.setTextColor(Color.parseColor("#7f000000"));
                tabButtonThird.setTextColor(Color.parseColor("#ff671b"));
                break;

        }
    }

    /**
     * Setup Fragment
     * @param viewPager
     */
    private void setupPager(ViewPager viewPager) {
        // addFragment order sets the page indexes: CouponListFragment2 is page 0,
        // CouponListFragment page 1 (tab 2), MyCouponFragment page 2.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        efFragment = new CouponListFragment2();
        pagerAdapter.addFragment(efFragment, "ef");
        cfFragment = new CouponListFragment();
        pagerAdapter.addFragment(cfFragment, "cf");
        mcfFragment = new MyCouponFragment();
        pagerAdapter.addFragment(mcfFragment, "mcf");
        // A new adapter starts at page 0, so callers must select the tab again afterwards.
        viewPager.setAdapter(pagerAdapter);
    }
    // endregion

}
