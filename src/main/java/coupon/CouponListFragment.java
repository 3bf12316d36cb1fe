/*
 * Lists coupons for the category chosen in a TabLayout. onResume requests the categories; their
 * reply builds the tabs, and the coupon reply is kept in responseJson, so each later tab or filter
 * change runs parseCoupons on it again without a network call. Every reply arrives at
 * messageHandler, keyed by the message ids given to each CallbackHandler. selectedCategory,
 * restoreSelection and pendingClassifyId carry the chosen tab across resumes and deep links into
 * buildTabs, which decides which tab ends up selected.
 */
package coupon;

import app.api.ClassifyListRequest2;
import app.api.StringRequest;
import app.analytics.Analytics;
import app.deeplink.HomeFragment;
import app.network.MetroApiRequest;
import app.promo.DialogHelper;
import app.promo.LinkTarget;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.util.DialogUtil;
import network.CallbackHandler;
import app.callback2.Listener.Payload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solritia.android.framework.ui.GHWIndexPath;
import com.solritia.android.framework.ui.GHWListView;
import com.google.android.material.tabs.TabLayout;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows coupons filtered by a row of category tabs. Loading takes two steps: requestCategories
 * fetches the categories, and only their success handler sends requestCouponList for the coupon
 * list itself.
 */
public class CouponListFragment extends Fragment {
    /**
     * Set from getActivity() in onCreate; it shows and hides the progress dialog for each request.
     */
    private BaseActivity activity;
    private GHWListView listView = null;
    private ImageView emptyImage = null;
    View rootView;
    /**
     * Either the parent HomeFragment or the router obtained from HomeActivity; row taps and
     * deep-linked coupon ids are sent to it.
     */
    private HomeFragment parentFragment;

    //category區塊
    private LinearLayout tabContainer = null;

    /**
     * The list behind the rows; after each parse it is the same object as availableCoupons.
     */
    private ArrayList<? extends Object> couponItems;
    /**
     * Every parsed coupon except the expired ones of the matching category; deep links to a coupon
     * id search this list.
     */
    private ArrayList<? extends Object> otherItems;

    //下載到的優惠券字串
    private String responseJson = null;

    //分類 TabLayout, 項目從API取得
    private TabLayout tabLayout = null;

    //filter button
    private ImageView filterButton = null;

    //selectected category for filter
    private String selectedCategory = null;

    //if true, restore selected category
    private boolean restoreSelection = false;

    //切到特定coupon channel
    private int pendingClassifyId = -1;

    /**
     * Null until the first non-empty category reply; it survives recreation of the view, which
     * lets onResume redraw the tabs at once.
     */
    private ArrayList<CouponInfo> classifyList;

    /**
     * One list object reused by every parse and cleared at its start, so rows can read it by
     * index.
     */
    private final ArrayList<Banner> availableCoupons = new ArrayList<>();

    //--------- View Holder -----------//
    private CouponItemHolder itemHolder;
    /**
     * Holds the views of one row; getItemView creates one for each row it builds.
     */
    static class CouponItemHolder {
        ImageView imageView;
        TextView dateText;
        TextView titleText;
        TextView noteText;

    }

    //啟動Fragment時要先到API取優惠券類別, 這步驟完成時帶回來解析的資料

    //region Method - Coupon cat list
    //判斷是否有選擇filter並重新篩選資料

    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //判斷是否選到最後一項
            if (tabLayout.getTabCount() - 1 != tabLayout.getSelectedTabPosition()) {

                // Filters before select(); select() then fires onTabSelected, which filters again
                // with the same label.
                selectedCategory = tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1).getText().toString();
                filterByCategory(selectedCategory);
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1).select();

            }

        }
    };

    //選取到tab後篩選資料
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Tabs without text are ignored.
            if (tab.getText() != null) {
                // selectedCategory is replaced only when no restore is pending, so a restored
                // category is kept.
                if (!restoreSelection) {
                    selectedCategory = tab.getText().toString();
                }
                //選取完tab 篩選要顯示的優惠券
                filterByCategory(selectedCategory);

            }
        }

    };

    //Message Handler

    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // message.what is the success or failure id that was passed to the CallbackHandler of
            // the request.
            switch (message.what) {
                case R.id.handle_get_coupon_cat_success:
                    //cat
                    showClassifyTabs((ArrayList<CouponInfo>) message.obj);
                    break;

                case R.id.handle_get_coupon_success:
                    //flow
                    handleCouponResponse((String) message.obj);
                    break;

                case R.id.handler_network_error:
                    //error
                    showNetworkError((Payload) message.obj);
                    break;

                case R.id.handle_get_coupon_fail:
                    //error
                    showError((Payload) message.obj);
                    break;

                default:
                    // Any other id only hides the progress dialog.
                    activity.hideProgressDialog();
                    break;
            }
        }
    };


    /**
     * Do when coupon category success, create category tab
     * @param result: new tab titles
     */
    private void showClassifyTabs(ArrayList<CouponInfo> result) {
        //送出請求(從API取優惠券資料)
        requestCouponList();

        if (result == null || result.isEmpty()) {
            activity.hideProgressDialog();
            // No tabs are rebuilt, so there is nothing to restore.
            restoreSelection = false;

            return;
        }

        // Only a non-empty result replaces the stored categories.
        classifyList = result;

        //build分類TAB
        buildTabs();

    }
    //endregion


    /**
     * Build tabs
     */
    private void buildTabs() {
        //先清除
        tabLayout.removeAllTabs();

        //根據分類數加入Tab
        if (classifyList != null) {
            // selIndex is the tab whose label matches the saved category and pendingIndex the tab
            // whose id matches the deep link; when both are set, both selections are posted and
            // the deep link's runs last, so it wins.
            int selIndex = -1;
            int pendingIndex = -1;
            int count = classifyList.size();
            for (int i = 0; i < count; i++) {
                // Compares with selectedCategory as it stands at that point, which a deep-link
                // match on an earlier item has already changed. Clearing the flag keeps the first
                // tab with a matching label.
                if (restoreSelection && classifyList.get(i).label.equals(selectedCategory)) {
                    restoreSelection = false;
                    selIndex = i;
                }
                if (pendingClassifyId > -1) {
                    // The first category with the requested id is used; resetting the id to -1
                    // makes the request one-shot.
                    if (classifyList.get(i).id == pendingClassifyId) {
                        selectedCategory = classifyList.get(i).label;
                        pendingClassifyId = -1;
                        pendingIndex = i;
                    }

                }
                // Adding the first tab makes TabLayout select it, which fires onTabSelected and
                // filters by that tab unless a restore is pending.
                tabLayout.addTab(tabLayout.newTab().setText(classifyList.get(i).label));
            }
            // A saved category missing from the new ones is not restored.
            restoreSelection = false;
            if (selIndex >= 0) {
                TabLayout.Tab sel = tabLayout.getTabAt(selIndex);
                if (sel != null) {
                    // Posted so it runs after buildTabs returns, replacing the automatic selection
                    // of the first tab.
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            sel.select();
                        }
                    });
                }
            }
            if (pendingIndex >= 0) {
                //如果有指定需要選取的 channel ID
                TabLayout.Tab sel = tabLayout.getTabAt(pendingIndex);
                if (sel != null) {
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            sel.select();
                        }
                    });
                }
            }
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            // No categories are stored, so the tab row is hidden.
            tabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Setup list view
     */
    private void setupListView() {
        //Setup list view (檢視)
        listView.delegate = new GHWListView.Delegate() {

            @Override
            public void didSelectRowAtIndexPath(View item, GHWIndexPath indexPath) {
                // indexPath.row indexes couponItems, which holds exactly the rows being shown.
                Banner banner = (Banner) couponItems.get(indexPath.row);
                Analytics.getInstance().logEvent(banner.name);
                parentFragment.showCouponPages(couponItems, indexPath.row, 2);
            }

        };

        //Setup list view (資料)
        listView.dataSource = new GHWListView.DataSource() {

            @Override
            public int numberOfSectionsInListView(GHWListView.GHWBaseAdapter baseAdapter) {
                return 0;
            }

            @Override
            public View getSectionView(GHWListView listView, View view, int row) {
                return null;
            }

            @Override
            public int numberOfRowsInSection(GHWListView.GHWBaseAdapter baseAdapter, int row) {
                //如果沒有任何資料視圖=0
                return couponItems == null ? 0 : couponItems.size();
            }

            @Override
            public View getItemView(GHWListView listView, View view, GHWIndexPath indexPath) {
                // A new row view is inflated on every call; the view passed in is not reused.
                view = activity.getLayoutInflater().inflate(R.layout.listview_item_coupon, null);
                itemHolder = new CouponItemHolder();
                itemHolder.imageView = view.findViewById(R.id.image_view);
                itemHolder.titleText = view.findViewById(R.id.header_text);
                itemHolder.dateText = view.findViewById(R.id.date_text);
                itemHolder.noteText = view.findViewById(R.id.note_text);
                view.setTag(itemHolder);

                // Rows beyond availableCoupons are returned without data.
                if (availableCoupons.size() > indexPath.row) {
                    Log.e("RILEYWANG", String.format("coupon counts = %d, row = %d", availableCoupons.size(), indexPath.row));
                    //顯示優惠券圖片
                    Banner banner = availableCoupons.get(indexPath.row);
                    UiUtils.getImageLoader(getContext()).displayImage(banner.iconImg, itemHolder.imageView);

                    //領取期間
                    String dateString = String.format("領取期間:%n%s-%s", banner.startDate.isEmpty() ? "" : DialogUtil.formatTimestamp(Long.parseLong(banner.startDate) / 1000, "yyyy/MM/dd"), banner.endDate.isEmpty() ? "" : DialogUtil.formatTimestamp(Long.parseLong(banner.endDate) / 1000, "yyyy/MM/dd")  );
                    // Dates are parsed as long and divided by 1000 before formatting. An empty date
                    // is shown empty; a non-numeric one throws NumberFormatException.
                    SpannableString ss1=  new SpannableString(dateString);
                    // Shrinks the first five characters, the label "領取期間:", to 65% of the text
                    // size.
                    ss1.setSpan(new RelativeSizeSpan(0.65f), 0,5, 0); // set size
                    itemHolder.dateText.setText(ss1);
                    itemHolder.titleText.setText(banner.name);
                    itemHolder.noteText.setText(banner.note);

                }
                return view;
            }
        };
    }

    //API - 取得優惠券資料
    private void requestCouponList() {
        // Every reply path hides this progress dialog again.
        activity.showProgress();

        // Success goes to handleCouponResponse; a network failure goes to showNetworkError, whose
        // retry sends this request again.
        CallbackHandler handler = new CallbackHandler(messageHandler, R.id.handle_get_coupon_success, R.id.handler_network_error);
        StringRequest request = new StringRequest(activity, handler, 313201);
        MetroApiRequest.getCouponList(activity, request).start();
    }

    /**
     *
     * @param response
     */
    private void showNetworkError(Payload response) {
        activity.hideProgressDialog();

        DialogUtil.showTwoChoiceDialog(getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry fetches only the coupon list; the categories are not requested
                        // again.
                        requestCouponList();
                    }
                }).show();
    }

    /**
     * flow 資料解析
     * @param responseStr: response string
     */
    private void handleCouponResponse(String responseStr) {

        try {
            activity.hideProgressDialog();

            Log.e("Devon", "json = " + responseStr);

            JSONObject json = new JSONObject(responseStr);

            String couponList = json.getString("COUPON_LIST");
            // Shows the empty image when there are no coupons or no categories; parseCoupons later
            // sets it again from its own count.
            if (couponList.equals("") || (classifyList == null)) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }

            if (json.getString("COUPON_LIST").equals("")) {
                return;
            }

            // With no categories the filter is "", which matches nothing: the list stays empty
            // while otherItems still gets every coupon for deep links.
            if (classifyList == null) {
                //沒有抓到優惠券類別資料
                parseCoupons(responseStr, "");
            } else {
                //設定目前所選的類別 沒有初始值 or 使用者有選取
                if (selectedCategory == null) {
                    selectedCategory = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
                }

                parseCoupons(responseStr, selectedCategory);
            }

            //儲存 回應的json數據
            responseJson = responseStr;
            // Reads the parent fragment's arguments. CouponHomeFragment clears the bundle only for
            // groups 4 and 13, so a group 10 link is still present here.
            Bundle bundle = getParentFragment().getArguments();
            if (bundle != null) {
                LinkTarget linkTarget = bundle.getParcelable("BUNDLE_DPLINK");
                if (linkTarget != null && linkTarget.group == 10) {
                    // Removing the key makes the jump happen once, not on every later reply.
                    bundle.remove("BUNDLE_DPLINK");
                    //跳轉到優惠券ID
                    if (linkTarget.targetId != null) {
                        parentFragment.showCouponById(otherItems, linkTarget.targetId,2);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Devon", "Get data error reason = " + e);
        }

    }

    private void showError(Payload response) {
        activity.hideProgressDialog();

        // For code 311803 the message is not shown; only the progress dialog is hidden.
        if (!response.code.equals(String.valueOf(311803))) {
            UiUtils.showFormattedMessageAndFinish(activity, false, response.message, response.code);
        }
    }

    public void setClassifyId(int classifyId){
        // Takes effect on the next buildTabs. CouponHomeFragment calls it right after creating
        // this fragment, so the category request of the first resume uses it.
        pendingClassifyId = classifyId;
    }

    /**
     * 篩選顯示的優惠券
     * @param category
     */
    public void filterByCategory(String category) {
        parseCoupons(responseJson, category);
    }

    /**
     * 讓空列表的圖文顯示
     */
    public void setEmptyVisible(Boolean isEmpty) {

        // Before onCreateView there are no views to change.
        if (rootView == null) {
            return;
        }

        if (isEmpty) {
            emptyImage.setVisibility(View.VISIBLE);
            // The picture depends on whether categories have been loaded.
            if(classifyList==null){
                emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_coupon_empty_pic));
            }else{
                emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_coupon_empty));
            }
        } else {
            emptyImage.setVisibility(View.GONE);
        }
    }

    @Override
    //Fragment生命週期 - 建立Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Compares exact class names, so a subclass of HomeFragment takes the else branch, which
        // requires the activity to be a HomeActivity.
        if(this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {
            parentFragment = (HomeFragment) getParentFragment();
        }else{
            parentFragment = ((HomeActivity)activity).getContentRouter();
        }

    }

    @Override
    //Fragment生命週期 - 建立View
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated again each time, so onResume must look up every child view again.
        rootView = null;
        rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);

        tabContainer = rootView.findViewById(R.id.tab_container);

        //Tab
        tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        return rootView;
    }

    @Override
    //Fragment生命週期 - Tab Activity進入Resume
    public void onResume() {
        super.onResume();

        // Without a network only a toast is shown, and the tabs and list keep their earlier data.
        if (UiUtils.isNetworkAvailable(activity)) {
            //API 網路 - 取得優惠券類別資料
            requestCategories();

        } else {
            DialogHelper.showToast(activity);
        }

        // Set only when a request was just sent, because only fresh categories reach buildTabs,
        // which clears the flag.
        if (selectedCategory != null && UiUtils.isNetworkAvailable(activity)) {
            // Marks the saved category to be selected again when the tabs are rebuilt from fresh
            // data, which only comes when the request above was sent.
            restoreSelection = true;
        }

        emptyImage = rootView.findViewById(R.id.empty_image);

        // Adds tabs again from the previous categories, in place of those the kept view still
        // shows. buildTabs clears them when new categories arrive.
        if (classifyList != null) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < classifyList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(classifyList.get(i).label));
            }

            // Scrolls the tab row back to its start after it is refilled.
            tabLayout.smoothScrollTo(0, 0);

            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }

        //Filter
        filterButton = rootView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(filterClickListener);

        emptyImage.setVisibility(View.GONE);


        listView = (GHWListView) rootView.findViewById(R.id.listView);
        // Must come after listView is found, because it sets the list's delegate and data source.
        setupListView();

    }

    //region API - Coupon
    //從API取資料顯示到TabPage、ListView
    public void requestCategories() {
        activity.showProgress();

        // A failed category request goes to showError instead of the retry dialog used for coupon
        // list failures.
        CallbackHandler handler = new CallbackHandler(messageHandler, R.id.handle_get_coupon_cat_success, R.id.handle_get_coupon_fail);
        ClassifyListRequest2 request = new ClassifyListRequest2(activity, handler);
        MetroApiRequest.getCouponRecommendCategory(activity, request).start();
    }

    /**
     * Builds two lists from COUPON_LIST. availableCoupons holds unexpired coupons of the given
     * category; "全部商品" matches every category and "" matches none. otherCoupons holds every coupon
     * except expired ones of a matching category. A missing CATEGORY counts as "". Any exception,
     * such as a non-numeric end date, ends the parse with availableCoupons already cleared and the
     * list not reloaded.
     */
    protected void parseCoupons(String data, String category) {

        try {
            // Cleared before parsing, so a parse that fails leaves the shown list empty.
            availableCoupons.clear();

            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("COUPON_LIST");

            int count = jsonArray.length();
            ArrayList<Banner> otherCoupons = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject couponJson = jsonArray.getJSONObject(i);

                Banner banner = new Banner();

                // isNull is true for keys that are missing as well as null, so each field falls
                // back to 0 or "".
                banner.id = couponJson.isNull("COUPON_ID") ? 0 : couponJson.getInt("COUPON_ID");
                banner.name = couponJson.isNull("PLOY_NAME") ? "" : couponJson.getString("PLOY_NAME");
                banner.startDate = couponJson.isNull("PLOY_STARTDATE") ? "" : couponJson.getString("PLOY_STARTDATE");
                banner.endDate = couponJson.isNull("PLOY_ENDDATE") ? "" : couponJson.getString("PLOY_ENDDATE");
                banner.redeemDeadline = couponJson.isNull("PLOY_REDEEM_DEADLINE") ? "" : couponJson.getString("PLOY_REDEEM_DEADLINE");
                banner.rule = couponJson.isNull("RULE") ? "" : couponJson.getString("RULE");
                banner.useContent = couponJson.isNull("USE_CONTENT") ? "" : couponJson.getString("USE_CONTENT");
                banner.note = couponJson.isNull("NOTE") ? "" : couponJson.getString("NOTE");
                banner.iconImg = couponJson.isNull("ICON_IMG") ? "" : couponJson.getString("ICON_IMG");
                banner.bgImg = couponJson.isNull("BG_IMG") ? "" : couponJson.getString("BG_IMG");
                banner.ecash = couponJson.isNull("ECASH") ? "" : couponJson.getString("ECASH");

                banner.collectValid = couponJson.isNull("COLLECT_VALID") ? 0 : couponJson.getInt("COLLECT_VALID");
                banner.collectDatetime = couponJson.isNull("COLLECT_DATETIME") ? "" : couponJson.getString("COLLECT_DATETIME");

                // get().toString() lets a numeric CATEGORY match a label as text.
                String pollCategory = couponJson.isNull("CATEGORY") ? "" : couponJson.get("CATEGORY").toString();

                // Example: with filter "全部商品" every coupon passes, with "A" only those whose
                // CATEGORY is "A", and with "" none.
                if ((pollCategory.equals(category) || category.equals("全部商品")) && !category.equals("")) {
                    long nowDate = DialogUtil.currentSeconds();

                    // Example: PLOY_ENDDATE "5000000" gives 5000 seconds, compared with
                    // currentSeconds(). A coupon without an end date does not expire.
                    long endSeconds = banner.endDate.isEmpty() ? Long.MAX_VALUE : Long.parseLong(banner.endDate) / 1000;

                    //已過期的優惠券兩個列表都不加入
                    if (nowDate > endSeconds) {
                        continue;
                    }
                    availableCoupons.add(banner);
                }
                // Coupons of other categories are added here whether they have expired or not.
                otherCoupons.add(banner);
            }



            if (availableCoupons.size() == 0) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
            // couponItems refers to availableCoupons itself, so taps and rows read the same list.
            couponItems = availableCoupons;
            otherItems = otherCoupons;

            //Trigger listView
            listView.reloadData();

            Log.e("ContentValues", "arr_data count = " + couponItems.size());

        } catch (Exception e) {
            Log.e("ContentValues", "parse json data error reason = " + e);
        }
    }
    // endregion
}
