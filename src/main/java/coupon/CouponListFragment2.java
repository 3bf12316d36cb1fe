/*
 * Loads the member's ecash coupon records and shows them in a list, pairing each record with an
 * image URL fetched in a second request. onResume calls requestCoupons, and handler routes the
 * reply. A non-empty list is kept in pendingItems while requestCouponImages runs. Either image
 * reply, parsed JSON or the no-data message, ends in bindImages. bindImages copies the kept
 * records into couponItems, points rowData at that list and reloads the list view, whose data
 * source reads couponItems. A tap on a row hands rowData and the row index to the parent callback.
 */
package coupon;

import app.api.EcashRecordRequest;
import app.api.StringRequest;
import network.CallbackHandler;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.user.UserInfo;
import app.network.MemberWebServiceRequest;
import app.network.MetroApiRequest;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;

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

import com.solritia.android.framework.dataobject.DataObject;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.solritia.android.framework.ui.GHWListView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListFragment2 extends Fragment {

    /**
     * Set in onCreate, either to the parent fragment or to the router taken from the host
     * activity; it receives row taps.
     */
    private HomeFragment parentCallback;
    private BaseActivity activity;

    View rootView;
    private GHWListView listView = null;
    private ImageView emptyImage = null;

    /**
     * After the first bindImages this is the same list object as couponItems, so the row count and
     * the data handed over on a tap both follow couponItems. While it is null the list reports
     * zero rows.
     */
    private ArrayList<? extends Object> rowData;
    /**
     * Records from the last non-empty coupon reply, held until an image reply arrives. onNoData
     * and onImageJson both bind this list, so it has to be set before requestCouponImages is
     * called.
     */
    private ArrayList<EcashRecordItem> pendingItems = new ArrayList<>();

    private final ArrayList<EcashRecordItem> couponItems = new ArrayList<>();
    /**
     * One DataObject per image entry, each holding "code" and "img" strings. bindImages matches
     * "code" against a record's ployNo.
     */
    private final ArrayList<DataObject> imageInfos = new ArrayList<>();

    private LinearLayout emptyLayout = null;

    /**
     * Routes each reply to its step by msg.what and casts msg.obj to the type expected for that
     * id. Any other id is ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.RESPONSE_NO_DATA:
                    onNoData((Listener.Payload) msg.obj);
                    break;
                case R.id.RESPONSE_SUCCESS_ECASH_LIST:
                    onCouponsLoaded((ArrayList<EcashRecordItem>) msg.obj);
                    break;
                case R.id.RESPONSE_SUCCESS_IMAGE_JSON:
                    onImageJson((String) msg.obj);
                    break;
                case R.id.RESPONSE_ERROR:
                    handleError((Listener.Payload) msg.obj);
                    break;
            }
        }
    };

    private void handleError(Listener.Payload payload) {
        // Hidden first, so the dialog comes down whether or not a message follows.
        activity.hideProgressDialog();

        // error code 311103 is not shown to the user
        if (!payload.code.equals((String.valueOf(311103)))) {

            // Every other code shows the server's message and code through the shared helper.
            UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
        }
    }

    /**
     * An empty list ends the load here: no image request is sent and the empty image is shown.
     */
    private void onCouponsLoaded(ArrayList<EcashRecordItem> records) {

        if (records.size() == 0) {
            activity.hideProgressDialog();
            bindImages(records);
            return;
        }
        // Kept before the image request starts because the image reply carries no records, only
        // codes and URLs.
        pendingItems = records;
        requestCouponImages();
    }

    private void requestCoupons() {
        activity.showProgress();

        // These are the ids handleMessage dispatches on, so a success lands in onCouponsLoaded and
        // a failure in handleError.
        CallbackHandler callbackHandler = new CallbackHandler(handler, R.id.RESPONSE_SUCCESS_ECASH_LIST, R.id.RESPONSE_ERROR);

        EcashRecordRequest request = new EcashRecordRequest(activity, callbackHandler);
        MemberWebServiceRequest.checkCanUseEcashList(activity, request, UserInfo.getMemberId(activity)).start();
    }

    /**
     * A failure here goes to onNoData rather than handleError, so a missing image list never opens
     * an error dialog; the coupons are then shown without images.
     */
    private void requestCouponImages() {

        CallbackHandler callbackHandler = new CallbackHandler(handler, R.id.RESPONSE_SUCCESS_IMAGE_JSON, R.id.RESPONSE_NO_DATA);
        StringRequest request = new StringRequest(activity, callbackHandler, 313301);
        MetroApiRequest.getEcashImage(activity, request).start();
    }


    private void onNoData(Listener.Payload value) {
        // imageInfos is not cleared on this path, so any matches come from the last image parse
        // that succeeded, if there was one.
        bindImages(pendingItems);
        activity.hideProgressDialog();
    }

    /**
     * The images must be parsed before binding, because bindImages matches against imageInfos. Both
     * steps catch and log their own exceptions, so hideProgressDialog is still reached.
     */
    private void onImageJson(String json) {
        try {
            Log.e("Morgan", "img json = " + json);
            parseImageJson(json);
            bindImages(pendingItems);
            activity.hideProgressDialog();
        } catch (Exception e) {
            Log.e("Morgan", "Get data error reason = " + e);
        }
    }

    private void setupListView() {
        listView.delegate = new GHWListView.Delegate() {

            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {

                final int row = indexPath.row;

                // Passes rowData, the tapped row and 1; MyCouponFragment passes 3 at the same
                // point.
                parentCallback.showCouponPages(rowData, row, 1);
            }
        };

        listView.dataSource = new GHWListView.DataSource() {
            public int numberOfSectionsInListView(GHWListView.GHWBaseAdapter adapter) {
                return 0;
            }

            public int numberOfRowsInSection(GHWListView.GHWBaseAdapter adapter, int section) {

                // rowData stays null until the first bindImages, so the list starts with no rows.
                if (rowData == null) {
                    return 0;
                }

                return rowData.size();
            }

            public View getSectionView(GHWListView listView, View reuseView, int section) {
                return null;
            }

            public View getItemView(GHWListView listView, View reuseView, GHWIndexPath indexPath) {

                // A fresh row is inflated on every call. reuseView is not used, and the holder
                // field is replaced each time.
                View view = activity.getLayoutInflater().inflate(R.layout.coupon_list_item, null);
                holder = new CouponHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.imageview_coupon_icon);
                holder.nameView = (TextView) view.findViewById(R.id.textview_coupon_ploy_name);
                holder.codeView = (TextView) view.findViewById(R.id.textview_coupon_code);
                holder.ruleView = (TextView) view.findViewById(R.id.textview_coupon_kind);
                holder.periodView = (TextView) view.findViewById(R.id.textview_coupon_period);
                holder.countView = (TextView) view.findViewById(R.id.textview_coupon_count);
                view.setTag(holder);

                int row = indexPath.row;

                // A row with no matching record keeps the layout's own text.
                if (couponItems.size() > row) {

                    EcashRecordItem item = couponItems.get(row);

                    // imageUrl holds the image url and must not be null here. An empty URL means no
                    // image is loaded.
                    if (!item.imageUrl.isEmpty()) {

                        UiUtils.getImageLoader(getContext()).displayImage(item.imageUrl, holder.imageView);
                    }

                    // %n puts the date range on a second line below the label.
                    holder.periodView.setText(String.format("使用期間:%n%s-%s", item.startDate, item.endDate));
                    // %d needs exchip to be an integral type, or format throws.
                    holder.countView.setText(String.format("可使用張數:%d", item.exchip));
                }
                return view;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BaseActivity) getActivity();
        // Exact class names are compared, so only a parent whose class is HomeFragment itself is
        // used directly, and a subclass falls through to the activity branch. getParentFragment
        // must not return null, so this fragment has to be nested in another fragment.
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {

            parentCallback = (HomeFragment) getParentFragment();
        } else {

            // This cast requires the host activity to be a HomeActivity.
            HomeActivity homeActivity = (HomeActivity) activity;
            parentCallback = homeActivity.getContentRouter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = null;

        rootView = inflater.inflate(R.layout.coupon_list_fragment2, container, false);

        emptyLayout = rootView.findViewById(R.id.ll_coupon_use);

        emptyImage = rootView.findViewById(R.id.imageview_empty);

        // Both start hidden. Afterwards only emptyImage is toggled, by showEmptyView.
        emptyLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listview);

        setupListView();

        // Without a network only a toast is shown. The load itself still starts in onResume.
        boolean isNetworkAvailable = UiUtils.isNetworkAvailable(activity);
        if (!isNetworkAvailable) DialogHelper.showToast(activity);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches the coupons and their images
        // again.
        requestCoupons();
    }

    /**
     * Views of one row. getItemView fills only imageView, periodView and countView.
     */
    static class CouponHolder {
        ImageView imageView;
        TextView codeView;
        TextView ruleView;
        TextView periodView;
        TextView nameView;
        TextView countView;
    }

    private CouponHolder holder;

    protected void parseImageJson(String jsonData) {
        try {

            // Cleared first, so a parse that fails partway keeps only the entries read before the
            // failure. For example, with three entries where the second lacks "img", imageInfos
            // ends with one entry.
            imageInfos.clear();
            JSONObject jObject = new JSONObject(jsonData);

            JSONArray img_list = jObject.getJSONArray("IMG_LIST");

            List<String> keys = Arrays.asList("code", "img");

            for (int i = 0; i < img_list.length(); i++) {

                JSONObject jsonObject = img_list.getJSONObject(i);

                DataObject image_info = new DataObject();

                for (String s : keys) {
                    // getString throws when a key is missing, and that exception ends the whole
                    // loop in the catch below.
                    image_info.setVariable(s, jsonObject.getString(s));
                }

                imageInfos.add(image_info);
            }

        } catch (Exception e) {

            Log.e("ContentValues", "parse json data error reason = " + e);
        }
    }

    /**
     * A match does not break the inner loop, so if two images share a code the later one wins. For
     * example, images [A, B] both matching give B. Records with an empty code are dropped, and
     * record.ployNo must not be null.
     */
    protected void bindImages(ArrayList<EcashRecordItem> items) {
        try {
            couponItems.clear();
            for (int i = 0; i < items.size(); i++) {

                EcashRecordItem record = items.get(i);

                String imageCode = "";

                // Every image entry is scanned for each record, so the work grows as records times
                // images.
                for (int j = 0; j < imageInfos.size(); j++) {

                    imageCode = imageInfos.get(j).getVariable("code").toString();

                    if (imageCode.equals(record.ployNo)) {

                        record.imageUrl = imageInfos.get(j).getVariable("img").toString();
                    }
                }

                if (!record.ployNo.isEmpty()) {
                    couponItems.add(record);
                }
            }

            // Called before the reload, so an empty result shows the empty image at the same time
            // the list drops to zero rows.
            showEmptyView(couponItems.size() == 0);

            // Pointed at couponItems on each bind, so a later clear of couponItems also empties
            // rowData.
            rowData = couponItems;

            listView.reloadData();

            Log.e("ContentValues", "arr_data count = " + rowData.size());

        } catch (Exception e) {

            Log.e("ContentValues", "parse json data error reason = " + e);
        }
    }

    public void showEmptyView(Boolean isEmpty){

        // Has no effect until onCreateView has set rootView and the views exist.
        if (this.rootView != null){

            if (isEmpty) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_coupon));
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }
}
