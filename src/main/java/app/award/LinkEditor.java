/*
 * Shows a two-page ViewPager of prize and loyalty lists with three tab buttons. The third button
 * hands off to the parent home fragment's gift redemption instead of paging. Button clicks and
 * page swipes both go through selectTab, which keeps currentTab, moves the pager, recolors the
 * first two buttons and notifies an optional tab listener. onResume rewires buttons and pager each
 * time it runs, and may preselect a tab from a deep-link target passed in the fragment arguments.
 */
package app.award;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pridera.tw.R;
import app.deeplink.HomeFragment;
import app.points.PointsHomeFragment.TabChangeListener;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.util.DialogUtil;

public class LinkEditor extends Fragment{

    private BaseActivity activity;
    private HomeFragment parentFragment;
    private Button tabOneButton = null;
    private Button tabTwoButton = null;
	private Button tabThreeButton = null;
    private ViewPager viewPager = null;
    /**
     * 1-based pager tab, 1 or 2; selectTab never stores 3, because tab 3 opens a separate screen
     * rather than a page.
     */
    private int currentTab = 1;
    private TabPagerAdapter pagerAdapter = null;
    private View rootView = null;
    private boolean firstLoad = true;
    /**
     * When set, it receives currentTab at the end of every selectTab.
     */
    private TabChangeListener tabChangeListener = null;
    
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in onResume (1, 2 or 3) identifies the button without comparing views.
            Integer tabIndex = (Integer) view.getTag();
            Log.v("MemberActiveFrag", "[selectTab]:" + tabIndex);
            selectTab(tabIndex);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // ViewPager positions start at 0 while tabs start at 1, so page 0 selects tab 1 and
            // page 1 selects tab 2.
            selectTab(index + 1);
        }
    };

    private void selectTab(Integer tabIndex) {
    	// For example, with tab 2 current, pressing tab 3 leaves currentTab at 2, so button two
    	// stays highlighted and the listener is told 2.
    	if(tabIndex!=3) {
            currentTab = tabIndex;
    	}
        
        switch (tabIndex) {
            case 1:
            case 2:
                // Tabs 1 and 2 map to pager items 0 and 1, matching the adapter order in
                // setupPager.
                viewPager.setCurrentItem(tabIndex - 1);
                break;
			case 3:
				parentFragment.showGiftRedemption();
				break;
            default:
                break;
        }
        // Colors follow currentTab rather than the requested index, and only the first two buttons
        // are recolored here.
        tabOneButton.setTextColor(getCurrentTab() == 1 ? Color.parseColor("#ff671b") : Color.parseColor("#7f000000"));
        tabTwoButton.setTextColor(getCurrentTab() == 2 ? Color.parseColor("#ff671b") : Color.parseColor("#7f000000"));
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(getCurrentTab());
        }
    }

    private void setupPager(ViewPager viewPager) {
        // The page fragments belong to this fragment's child manager. Index 0 is the prize list
        // and index 1 the loyalty page, which the tab mapping depends on.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new PrizeListFragment(), "activity");
        pagerAdapter.addFragment(new LoyaltyFragment(), "loyalty_card");
        viewPager.setAdapter(pagerAdapter);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity and the parent a HomeFragment, otherwise these casts
        // throw ClassCastException.
        activity = (BaseActivity) getActivity();
        parentFragment = (HomeFragment)getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_point_home, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        Log.v("MemberActiveFrag", "[onResume]");

        super.onResume();
        firstLoad = false;
        
        activity.setLeftVisibility(View.INVISIBLE);

        activity.setStatusBar(R.color.StatusBgWhite);
        activity.showToolbar();
        activity.setTitleResource(R.string.tab_home_menu_award);

        // Buttons are looked up and wired again on each resume; the tags set here are what the
        // click listener reads.
        tabOneButton = (Button) rootView.findViewById(R.id.tab_button_one);
        tabOneButton.setTag(1);
        tabOneButton.setOnClickListener(tabClickListener);

        tabTwoButton = (Button) rootView.findViewById(R.id.tab_button_two);
        tabTwoButton.setTag(2);
        tabTwoButton.setOnClickListener(tabClickListener);
		
		tabThreeButton = (Button) rootView.findViewById(R.id.tab_button_three);
        tabThreeButton.setTag(3);
        tabThreeButton.setOnClickListener(tabClickListener);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Initial coloring uses the kept currentTab, so a tab chosen before a pause shows at once.
        tabOneButton.setTextColor(getCurrentTab() == 1 ? Color.parseColor("#ff671b") : Color.parseColor("#7f000000"));
        tabTwoButton.setTextColor(getCurrentTab() == 2 ? Color.parseColor("#ff671b") : Color.parseColor("#7f000000"));
		tabThreeButton.setTextColor(getCurrentTab() == 3 ? Color.parseColor("#ff671b") : Color.parseColor("#7f000000"));
        
        // A fresh adapter replaces the pager's adapter on every resume.
        setupPager(viewPager);
        
        // Removing before adding keeps a single registration even though onResume runs repeatedly.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        
        DialogUtil.saveString(getContext(), "notification", "no");

        final Bundle args = getArguments();
        if (args != null) {
            LinkTarget linkTarget = args.getParcelable("BUNDLE_DPLINK");
            // The deep-link group picks the starting tab: 3 selects tab 1, 11 selects tab 2, 12
            // opens gift redemption, and any other target or none reselects currentTab. Each
            // choice is posted 100 ms later on a Handler bound to the calling thread, so it runs
            // after onResume returns.
            if (linkTarget != null && linkTarget.group == 3) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(1);
                    }
                }, 100);
            } else if (linkTarget != null && linkTarget.group == 11) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(2);
                    }
                }, 100);
            }
            else if (linkTarget != null && linkTarget.group == 12) {
                Log.e("bundle",""+linkTarget.group);
                // Only group 12 removes the link from the arguments, so gift redemption opens
                // once. Groups 3 and 11 stay in the bundle and reselect their tab on every later
                // resume.
                args.remove("BUNDLE_DPLINK");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(3);
                    }
                }, 100);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(getCurrentTab());
                    }
                }, 100);
            }
        } else {
            // Without arguments the tab is applied immediately rather than posted.
            selectTab(getCurrentTab());
        }
    }
}
