/*
 * Runs the dining tab screen in steps. onCreate requests the tag list, onTabsLoaded turns it into
 * TabItem pages, and selectTab loads data for the selected tab. Kind 0 fetches the recommended
 * meal list for a MealTab, and kind 1 fetches restaurants for a RestTab, using the tab title as
 * category. The request methods and result handlers share currentTab and category, and the
 * handlers cast currentTab's content to the tab type they expect. Page selections reach selectTab
 * only while the fragment is resumed.
 */
package dining;

import com.pridera.tw.R;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import tw.evsaria.ui.SlidingTabLayout;

import app.callback2.ApiCallback;
import app.callback2.Listener.Payload;
import app.promo.DialogHelper;
import app.deeplink.HomeFragment;
import network.CallbackHandler;
import app.network.MetroApiRequest;
import app.api.ItemListRequest;
import app.api.ObjectListRequest;
import app.api.TagListRequest;
import app.ui.BaseActivity;
import app.ui2.UiUtils;

/**
 * Hosts a ViewPager of one optional meal tab followed by restaurant tabs. Each tab selection
 * starts a request, and its result arrives through handler and fills that tab, if it is still the
 * current one.
 */
public class TabsFragment extends Fragment {
    private BaseActivity host;
    private ImageView loadingView = null;
    private View rootView;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private MealPagerAdapter pagerAdapter;
    private TabPageListener pageListener;
    private ArrayList<TabItem> tabs;
    private String category = "";
    /**
     * Tab whose data was last requested; replyHandler compares each reply's tab against it by
     * reference.
     */
    private TabItem currentTab;

    /**
     * Routes each reply by its what id to the matching load or fail method. Any other id only
     * hides the progress dialog.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.restaurant_tags_ok) {
                ArrayList<TabInfo> tabs = (ArrayList<TabInfo>) msg.obj;
                onTabsLoaded(tabs);

            } else if (msg.what == R.id.restaurant_tags_fail){
                onTabsFailed((Payload) msg.obj);

            } else if (msg.what == R.id.item_list_ok) {
                ArrayList<FilterForm> meals = (ArrayList<FilterForm>) msg.obj;
                onMealsLoaded(meals);

            } else if (msg.what == R.id.item_list_fail){
                onMealsFailed((Payload) msg.obj);

            } else if (msg.what == R.id.restaurants_ok) {
                ArrayList<Restaurant> restaurants = (ArrayList<Restaurant>) msg.obj;
                onRestaurantsLoaded(restaurants);

            } else if (msg.what == R.id.restaurants_fail){
                onRestaurantsFailed((Payload) msg.obj);

            } else {
                host.hideProgressDialog();
            }
        }
    };

    private void onMealsFailed(Payload payload) {
        host.hideProgressDialog();
        // For this one code no message is shown; the pager is swapped for the loading view
        // instead.
        if (!payload.code.equals(String.valueOf(310803))) {
            UiUtils.showFormattedMessageAndFinish(host, false, payload.message, payload.code);
        } else {
            showLoading(true);
        }
    }

    /**
     * The result arrives only while the tab that asked for it is current (see replyHandler), and
     * that tab's content must be a MealTab for the cast to hold.
     */
    private void onMealsLoaded(ArrayList<FilterForm> meals) {
        host.hideProgressDialog();
        MealTab mealTab = (MealTab) currentTab.content;
        mealTab.setMeals(meals, category);
        showLoading(false);
    }

    private void onTabsFailed(Payload payload) {
        host.hideProgressDialog();
        // For this one code the failure is silent apart from hiding progress, and no tabs are
        // built.
        if (!payload.code.equals(String.valueOf(310703))) {
            UiUtils.showFormattedMessageAndFinish(host, false, payload.message, payload.code);
        }
    }

    private void onTabsLoaded(ArrayList<TabInfo> tabs) {
        // A null or empty list only hides progress. Otherwise progress stays up, because selectTab
        // starts the first tab's request, which hides it on reply. Example: kinds [0, 1, 1] give a
        // MealTab and then two RestTabs, while kinds [1, 1] give two RestTabs.
        if (tabs != null && !tabs.isEmpty()) {
            HomeFragment parentFragment = (HomeFragment) getParentFragment();
            ArrayList<TabItem> sections = new ArrayList<>();
            int i = 0;
            TabInfo item = tabs.get(i);

            // A leading entry of kind 0 becomes the meal tab
            if (item.kind == 0) {
                MealTab mealTab = new MealTab(parentFragment);
	            TabItem tab = new TabItem();
                tab.kind = item.kind;
                tab.title = item.title;
                tab.content = mealTab;
                sections.add(tab);
                i++;
            }
            // The remaining entries become restaurant tabs
            for (; i < tabs.size(); i++) {
                item = tabs.get(i);
                RestTab restTab = new RestTab(parentFragment);
                TabItem tab = new TabItem();
                tab.kind = item.kind;
                tab.title = item.title;
                tab.content = restTab;
                sections.add(tab);
            }
            // tabs must be set before selectTab(0), which reads it.
            this.tabs = sections;
            pagerAdapter.setItems(sections);
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setViewPager(viewPager);
            selectTab(0);

        } else {
            host.hideProgressDialog();
        }
    }

    /**
     * Same rule as onMealsLoaded: the result arrives only for the current tab, whose content must
     * be a RestTab for the cast to hold.
     */
    private void onRestaurantsLoaded(ArrayList<Restaurant> restaurants) {
        host.hideProgressDialog();
        RestTab restTab = (RestTab) currentTab.content;
        restTab.setRestaurants(restaurants, category);
        showLoading(false);
    }

    private void onRestaurantsFailed(Payload payload) {
        host.hideProgressDialog();
        // For this one code the loading view replaces the pager instead of showing a message.
        if (!payload.code.equals(String.valueOf(310903))) {
            UiUtils.showFormattedMessageAndFinish(host, false, payload.message, payload.code);
        } else {
            showLoading(true);
        }
    }

    /**
     * index must be valid in tabs. Only kinds 0 and 1 start a request; any other kind only becomes
     * current. Each selection asks again, so returning to a tab reloads its data.
     */
    private void selectTab(int index) {
	    currentTab = tabs.get(index);
        int tabType = currentTab.kind;
        if (tabType == 0) {
            loadDefaultTab();
        } else if (tabType == 1) {
            loadCategory(currentTab.title);
        }
    }

    /**
     * Passes a tab's reply on to handler only while that tab is still current; a reply for a tab
     * the user has left is dropped, as the tab asks again when it is selected again.
     */
    private Handler replyHandler(final TabItem tab) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (tab == currentTab) {
                    handler.handleMessage(msg);
                } else {
                    host.hideProgressDialog();
                }
            }
        };
    }

    /**
     * Sets category to a fixed title, which MealTab passes along with each meal it opens. The
     * reply goes through replyHandler, tied to the tab that is current now.
     */
    public void loadDefaultTab() {
        category = "優惠餐推薦";
        host.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(replyHandler(currentTab), R.id.item_list_ok, R.id.item_list_fail);
        ApiCallback request = new ItemListRequest(host, callbackHandler);
        request.getExtra();
        MetroApiRequest.getMealRecommend(host, request).start();
        tabLayout.setViewPager(viewPager);
    }

    public void loadRecommend() {
        host.showProgress();
        // The tag list belongs to no tab, so its reply goes straight to handler.
        CallbackHandler callbackHandler = new CallbackHandler(handler, R.id.restaurant_tags_ok, R.id.restaurant_tags_fail);
        TagListRequest request = new TagListRequest(host, callbackHandler);
        MetroApiRequest.getRestaurantRecommendCategory(host, request).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
        // The request starts before the view exists, and its reply uses pagerAdapter, tabLayout
        // and viewPager, which onViewCreated sets up. Without a network, only a toast is shown and
        // no tabs are built.
        if (UiUtils.isNetworkAvailable(host)) {
            loadRecommend();
        } else {
            DialogHelper.showToast(host);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tabs2, container, false);
        }
        loadingView = rootView.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onPause() {
        if (tabLayout != null) {
            // Detached while paused, so page changes during that time start no requests; onResume
            // attaches it again.
            tabLayout.setOnPageChangeListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.app_primary_dark);
        host.showToolbar();
        host.setTitleResource(R.string.title_section2);
        super.onResume();
        if (tabLayout != null) {
            tabLayout.setOnPageChangeListener(pageListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Initialize the ViewPager and set an adapter
        if (pagerAdapter == null) {
            // Created once. tabs is still null here if the tag reply has not arrived, and
            // onTabsLoaded fills the adapter later.
            pagerAdapter = new MealPagerAdapter(host);
            pagerAdapter.setItems(tabs);
        }
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Set up the page change listener
        if (pageListener == null) {
            pageListener = new TabPageListener();
        }

        // Set up the tab indicator colors
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator, R.id.tab_text);
        tabLayout.setUnderlineVisibility(false);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.TRANSPARENT;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        // Without tabs, onTabsLoaded binds the strip later.
        if (tabs != null) {
            tabLayout.setViewPager(viewPager);
        }
    }

    private class TabPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every page selection reloads that tab's data through selectTab.
            selectTab(position);
        }
    }

    public void loadCategory(String category) {
        // The tab title serves as the category: it is sent as the request's extra and in the
        // restaurant query, and later passed to RestTab.
        this.category = category;
        host.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(replyHandler(currentTab), R.id.restaurants_ok, R.id.restaurants_fail);
        ApiCallback request = new ObjectListRequest(host, callbackHandler);
        request.setExtra(category);
        MetroApiRequest.getRestaurant(host, request, category).start();
        tabLayout.setViewPager(viewPager);
    }

    public void showLoading(boolean busy) {
        // Does nothing before the view is inflated. busy shows the loading image in place of the
        // pager, and false shows the pager again.
        if (rootView != null) {
            if (busy) {
                viewPager.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);

            } else {
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
