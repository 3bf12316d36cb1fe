/*
 * Shows a tabbed list of promotion products. onResume starts two requests, one for the categories
 * and one for the products, and both answers come back through one Handler keyed by message id.
 * The raw product JSON is kept in lastResponse, and each tab change parses it again with the tab
 * title as the category filter. Which tab ends up selected once the categories load depends on
 * three things: the tab added first, a category saved from an earlier resume, and a pending
 * category id from setPendingTab. Tapped rows and matching deep links hand the current list to
 * HomeFragment.
 */
package booking;

import app.api.ClassifyListRequest;
import app.api.StringRequest;
import app.booking.BookingEntry;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solritia.GHWLibrary.GHWRecyclerView;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.google.android.material.tabs.TabLayout;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.deeplink.HomeFragment;

import network.CallbackHandler;

import app.ui.BaseActivity;

import app.ui2.UiUtils;

import app.callback2.Listener;

import app.promo.LinkTarget;

import app.promo.DialogHelper;

import app.util.DialogUtil;

import app.network.MetroApiRequest;

import app.analytics.Analytics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment {

    /**
     * Null until a non-empty category response arrives; handleResponse uses null to tell that the
     * products answered first.
     */
    ArrayList<BookingEntry> categories;

    private BaseActivity host;
    ImageView emptyImage = null;
    ImageView nextTabButton = null;
    private View rootView = null;
    private LinearLayout tabContainer = null;
    private TabLayout tabLayout = null;
    private GHWRecyclerView recyclerView = null;
    /**
     * One map per product, holding every key of its JSON object. Each parse replaces the list
     * rather than clearing it, so the recycler and HomeFragment read the newest list.
     */
    private List<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Title of the category now filtering the list; it survives a pause so onResume can ask for it
     * to be restored.
     */
    private String selectedCategory = null;
    /**
     * True from onResume until updateTabs finds a tab whose title equals selectedCategory.
     */
    private boolean restoreSelection = false;
    /**
     * -1 means no pending tab; otherwise it is matched against BookingEntry.categoryId, not the tab
     * position, and is cleared once matched.
     */
    private int pendingTabIndex = -1;
    /**
     * The last product JSON whose CODE was 200; empty before that, so a tab selected earlier
     * parses nothing.
     */
    private String lastResponse = "";
    private HomeFragment homeFragment;
    /**
     * Overwritten by each row createRow builds, so it refers only to the newest holder.
     */
    private ProductViewHolder holder;

    /**
     * 尋找下一個分類
     */
    private final View.OnClickListener nextTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing on the last tab: with 4 tabs and position 3 selected, 4 - 1 equals 3.
            if (tabLayout.getTabCount() - 1 != tabLayout.getSelectedTabPosition()) {
                selectedCategory = tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1).getText().toString();
                filterByCategory(selectedCategory);
                // Selecting the tab also fires onTabSelected, which filters again by the same
                // title.
                tabLayout.getTabAt(tabLayout.getSelectedTabPosition() + 1).select();
            }
        }
    };

    /**
     * 選取分類
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getText() != null) {
                // A null selectedCategory takes the tab text (the products may have arrived
                // first), and during a restore the saved category wins over the selected tab.
                if (selectedCategory == null || !restoreSelection) {
                    selectedCategory = tab.getText().toString();
                }
                filterByCategory(selectedCategory);
            }
        }
    };

    /**
     * Built with the looper of the thread that creates the fragment, so each result below touches
     * views on that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.WHAT_BOOKING_LIST_REQUEST_SUCCESS:
                    updateTabs((ArrayList<BookingEntry>) msg.obj);
                    break;
                case R.id.WHAT_BOOKING_LIST_REQUEST_FAIL:
                    showMessage((Listener.Payload) msg.obj);
                    break;
                case R.id.WHAT_NETWORK_UNREACHABLE:
                    showNetworkError((Listener.Payload) msg.obj);
                    break;
                case R.id.WHAT_REQUEST_SUCCESS:
                    handleResponse((String) msg.obj);
                    break;
                default:
                    // Any other id only removes the progress dialog.
                    host.hideProgressDialog();
                    break;
            }
        }
    };

    private void setupRecycler() {
        recyclerView.itemListener = new GHWRecyclerView.ItemListener() {
            @Override
            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {
                // The row number indexes items directly, so items must not change between
                // reloadData and a tap.
                HashMap<String, Object> data = items.get(indexPath.row);
                Analytics.getInstance().trackItemClick(data.get("CATEGORY").toString(),data.get("ITEM_NAME").toString());
                // Hands over the live list, not a copy, with the tapped position.
                homeFragment.showProductDetail((ArrayList) items, indexPath.row);
            }

            @Override
            public void onItemLongClick(View view, GHWIndexPath indexPath) {

            }

            @Override
            public void onViewAttached(RecyclerView.ViewHolder viewHolder) {

            }

            @Override
            public void onViewDetached(RecyclerView.ViewHolder viewHolder) {

            }
        };
        recyclerView.dataSource = new GHWRecyclerView.DataSource() {
            @Override
            public int numberOfSections(GHWRecyclerView.IndexedAdapter adapter) {
                return 0;
            }

            @Override
            public int numberOfRows(GHWRecyclerView.IndexedAdapter adapter, int section) {
                return items.size();
            }

            @Override
            public RecyclerView.ViewHolder createSectionHeader(RecyclerView rv, int viewType) {
                return null;
            }

            @Override
            public void bindSectionHeader(RecyclerView.ViewHolder viewHolder, int viewType) {

            }

            @Override
            public void bindRow(RecyclerView.ViewHolder viewHolder, GHWIndexPath indexPath) {
                // Only rows built by createRow are bound; other holder types are left as they are.
                if (viewHolder instanceof ProductViewHolder) {
                    ProductViewHolder holder = (ProductViewHolder) viewHolder;
                    try {
                        HashMap<String, Object> data = items.get(indexPath.row);
                        ImageLoader loader = UiUtils.getImageLoader(ProductFragment.this.getContext());
                        Log.e("data",data.get("ICON_IMG").toString());
                        loader.displayImage(data.get("ICON_IMG").toString(), holder.image);
                        // Both presale values are parsed as longs and divided by 1000 before
                        // formatting. The text shows the full start date and only month and day
                        // for the end, joined by a hyphen.
                        long start = Long.parseLong(data.get("PRESALE_STARTDATE").toString()) / 1000L;
                        long end = Long.parseLong(data.get("PRESALE_ENDDATE").toString()) / 1000L;
                        holder.dateText.setText(String.format("%s-%s",
                                DialogUtil.formatTimestamp(start, "yyyy/MM/dd"),
                                DialogUtil.formatTimestamp(end, "MM/dd")));
                        holder.nameText.setText(data.get("ITEM_NAME").toString());
                        holder.noteText.setText(data.get("NOTE").toString());
                        // "#,###" adds grouping separators, so a PRICE of 12500 shows as 12,500.
                        NumberFormat formatter = new DecimalFormat("#,###");
                        String price = formatter.format(Integer.parseInt(data.get("PRICE").toString()));
                        holder.priceText.setText(price);
                        holder.saleLabel.setText("APP限定價");
                        // A JSON null read through JSONObject.get prints as "null", so this string
                        // test skips products without an original price.
                        if (!data.get("ORIGINAL_PRICE").toString().equals("null")) {
                            String originalPrice = formatter.format(Integer.parseInt(data.get("ORIGINAL_PRICE").toString()));
                            holder.originalPriceText.setText("原價$" + originalPrice);
                        }
                    } catch (Exception e) {
                        Log.e("PromoProdListFragment", "get item view (recycler view) exception = " + e);
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder createRow(RecyclerView recyclerView, GHWIndexPath indexPath) {
                // Inflated without a parent, so the item layout's own layout params are not
                // applied against the list.
                View view = host.getLayoutInflater().inflate(R.layout.view_promoitem, null);
                holder = new ProductViewHolder(view);
                holder.image = view.findViewById(R.id.imageView);
                holder.dateText = view.findViewById(R.id.dateText);
                holder.nameText = view.findViewById(R.id.nameText);
                holder.noteText = view.findViewById(R.id.priceText);
                holder.priceText = view.findViewById(R.id.price);
                holder.saleLabel = view.findViewById(R.id.saleLabel);
                holder.originalPriceText = view.findViewById(R.id.originPrice);
                // Adds the strike-through flag to the existing paint flags so the original price
                // shows crossed out.
                holder.originalPriceText.setPaintFlags(holder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                return holder;
            }
        };
    }

    private void fetchProducts() {
        host.showProgress();

        // A success goes to handleResponse, and an unreachable network goes to showNetworkError.
        CallbackHandler callback = new CallbackHandler(handler, R.id.WHAT_REQUEST_SUCCESS, R.id.WHAT_NETWORK_UNREACHABLE);
        StringRequest request = new StringRequest(host, callback, 312801);

        MetroApiRequest.getPromotionItemList(host, request).start();
    }

    private void showNetworkError(Listener.Payload payload) {
        host.hideProgressDialog();

        DialogUtil.showDialog(getActivity(),
                "提示",
                "請確認您的網路連線狀態",
                "取消",
                "重試",
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry requests only the products again, not the categories.
                        fetchProducts();
                    }
                }
        ).show();
    }

    private void handleResponse(String json) {
        try {
            host.hideProgressDialog();
            JSONObject jsonObject = new JSONObject(json);
            // A reply without CODE changes nothing except removing the progress dialog.
            if (jsonObject.has("CODE")) {
                if (jsonObject.getInt("CODE") != 200) {
                    // A non-200 CODE shows REASON and leaves lastResponse and items as they were.
                    DialogUtil.showDialog(getActivity(), "提示", jsonObject.getString("REASON"), "確定", null, null, null).show();
                } else {
                    // Products that arrive before the categories are parsed with an empty tag,
                    // which keeps no items; the first tab added later filters lastResponse.
                    if(categories == null){
                        parseItems(json,"");
                    }else {
                        if(selectedCategory==null){
                            // Falls back to the tab selected right now when no category has been
                            // chosen yet.
                            selectedCategory = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
                        }
                        parseItems(json, selectedCategory);
                    }

                    // Stored only after parsing, so later tab changes filter this reply.
                    lastResponse = json;
                }
            }
        } catch (Exception e) {
            Log.e("PromoProdListFragment", "Get data error reason = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Keeps the items of the given category; "全部商品" keeps all, an empty tag keeps none.
     */
    private void parseItems(String json, String tag) {
        // Starts a new list before parsing. If parsing fails, items stays empty but the recycler
        // is not reloaded.
        items = new ArrayList<>();
        recyclerView.resetLayoutManager(getContext());
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray itemList = jsonObject.getJSONArray("ITEM_LIST");
            for (int i = 0; i < itemList.length(); i++) {
                HashMap<String, Object> item;
                item = new HashMap<String, Object>();
                JSONObject jData = itemList.getJSONObject(i);
                Iterator keys = jData.keys();
                // With tag "飲料", only products whose CATEGORY is "飲料" are copied; "全部商品" copies
                // every product; an empty tag copies none.
                if ((tag.equals(jData.get("CATEGORY").toString())||tag.equals("全部商品"))&&!tag.equals("")) {
                    while (keys.hasNext()) {
                        Object key = keys.next();
                        item.put((String) key, jData.get((String) key));
                    }
                    items.add(item);
                }
            }
            // reloadData runs only when the whole array has parsed; updateEmptyView then shows the
            // empty image if nothing matched.
            recyclerView.reloadData();
            updateEmptyView();

            // The link waits for a list to search: products that answer before the categories
            // keep no items, and the first tab's filter fills the list.
            Bundle extra = getParentFragment().getArguments();
            if (extra != null && !items.isEmpty()) {
                LinkTarget linkTarget = extra.getParcelable("BUNDLE_DPLINK");
                if (linkTarget!= null && linkTarget.group == 2) {
                    // Removed from the parent's arguments so the same link opens its product only
                    // once.
                    extra.remove("BUNDLE_DPLINK");

                    if (linkTarget.targetId != null) {
                        homeFragment.showProductById((ArrayList)items, linkTarget.targetId);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("PromoProdListFragment", "parse product data exception = " + e);
        }
    }

    private void showMessage(Listener.Payload payload) {
        host.hideProgressDialog();
        // Any code other than 311703 is shown through showFormattedMessageAndFinish; for 311703
        // only the progress dialog is hidden.
        if (!payload.code.equals(String.valueOf(311703))) {
            UiUtils.showFormattedMessageAndFinish(host, false, payload.message, payload.code);
        }
    }

    private void updateTabs(ArrayList<BookingEntry> categories) {
        // With no categories the tab bar stays hidden and the list keeps the unfiltered parse,
        // which shows nothing.
        if (categories == null || categories.isEmpty()) {
            host.hideProgressDialog();
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);

            this.categories = categories;
            int tabToSelect = -1;
            int updateToTab = -1;

            // For example, with a saved category "B" and titles A, B, C, tab 0 is added while
            // restoreSelection is still true, so its auto-selection keeps "B". The match at index
            // 1 then clears the flag and picks tab 1.
            for (int i = 0; i < this.categories.size(); i++) {
                if(restoreSelection&&this.categories.get(i).title.equals(selectedCategory)){
                    restoreSelection=false;
                    tabToSelect=i;
                }

                if(pendingTabIndex > -1 && this.categories.get(i).categoryId == pendingTabIndex){
                    selectedCategory = this.categories.get(i).title;
                    pendingTabIndex = -1;
                    updateToTab = i;
                }

                // TabLayout selects the first tab it gains, so onTabSelected runs here, during the
                // loop.
                this.tabLayout.addTab(tabLayout.newTab().setText(this.categories.get(i).title));
            }

            if(tabToSelect >=0){
                final TabLayout.Tab tab = tabLayout.getTabAt(tabToSelect);
                if (tab != null) {
                    // Posted so the selection runs after the loop and the auto-selection of the
                    // first tab have finished.
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tab.select();
                        }
                    });
                }
            }

            // Posted after the restore selection, so a pending category id wins when both apply.
            if(updateToTab >=0){
                final TabLayout.Tab tab = tabLayout.getTabAt(updateToTab);
                if (tab != null) {
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tab.select();
                        }
                    });
                }
            }

            // Scrolls the tab strip back to its start.
            tabLayout.smoothScrollTo(0,0);

            tabContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a BookingEntry.categoryId, not a tab position. It only takes effect at the next
     * updateTabs.
     */
    public void setPendingTab(int tab) {
        pendingTabIndex = tab;
    }

    public void filterByCategory(String selectedOption) {
        // Filters the stored reply rather than fetching again, so the list reflects the last
        // successful product response.
        parseItems(lastResponse,selectedOption);
    }

    public void updateEmptyView() {
        if (this.rootView != null) {
            // Looked up again on each call. Before onCreateView has set rootView, the method does
            // nothing.
            this.emptyImage = (ImageView) this.rootView.findViewById(R.id.emptyImage);
            if (items.size() == 0) {
                this.emptyImage.setVisibility(View.VISIBLE);
            } else {
                this.emptyImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();
        // Compares exact class names, so a subclass of HomeFragment as parent falls through to the
        // HomeActivity router and needs host to be a HomeActivity.
        if(getParentFragment().getClass().getName().equals(HomeFragment.class.getName())){
            homeFragment = (HomeFragment) getParentFragment();
        }else {
            homeFragment = ((HomeActivity)host).getContentRouter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking_hosting, container, false);

        tabContainer = (LinearLayout) rootView.findViewById(R.id.tabContainer);
        tabLayout = (TabLayout) rootView.findViewById(R.id.listTab);
        // Registered before any tab exists, so it sees the automatic selection of the first tab
        // that updateTabs adds.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        return rootView;
    }

    @Override
    public void onResume() {
        // The host's toolbar and status bar are set up before the fragment resumes.
        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.colorWhite);
        host.showToolbar();

        super.onResume();

        // Without a network only the categories are skipped with a toast; fetchProducts below
        // still runs and reports through showNetworkError.
        if (UiUtils.isNetworkAvailable(host)) {
            loadCategories();
        } else {
            DialogHelper.showToast(host);
        }

        // A category from an earlier visit asks updateTabs to reselect its tab instead of keeping
        // the first tab.
        if(selectedCategory!=null){
            restoreSelection=true;
        }

        items = new ArrayList<>();
        // Both requests above report through the handler later, so recyclerView is set before
        // their results are used.
        recyclerView = (GHWRecyclerView)rootView.findViewById(R.id.recyclerView);

        nextTabButton = (ImageView) rootView.findViewById(R.id.nextTab);
        nextTabButton.setOnClickListener(nextTabClickListener);

        emptyImage = (ImageView) rootView.findViewById(R.id.emptyImage);
        emptyImage.setVisibility(View.GONE);


        // Before any categories arrive, the tab bar is hidden until updateTabs shows it.
        if(categories == null){
            tabContainer.setVisibility(View.GONE);
        }

        setupRecycler();
        // Started after setupRecycler so handleResponse can bind rows through the data source.
        fetchProducts();
    }

    public void loadCategories() {
        host.showProgress();

        // Category success goes to updateTabs, and failure goes to showMessage.
        CallbackHandler callback = new CallbackHandler(handler, R.id.WHAT_BOOKING_LIST_REQUEST_SUCCESS, R.id.WHAT_BOOKING_LIST_REQUEST_FAIL);
        ClassifyListRequest request = new ClassifyListRequest(host, callback);

        MetroApiRequest.getCommodityRecommendCategory(host, request).start();
    }

    /**
     * Plain holder whose views createRow fills in; noteText is looked up by R.id.priceText, and
     * priceText by R.id.price.
     */
    static class ProductViewHolder extends GHWRecyclerView.SimpleViewHolder {
        ImageView image;
        TextView dateText;
        TextView nameText;
        TextView noteText;
        TextView priceText;
        TextView saleLabel;
        TextView originalPriceText;

        public ProductViewHolder(View view) {
            super(view);
        }
    }

}
