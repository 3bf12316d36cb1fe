/*
 * Fetches the member's own coupon list as JSON and shows it in a list. requestMyCoupons clears the
 * current rows, shows progress and starts the request. handler sends the reply to onCouponJson, or
 * a failure to showNetworkError, whose dialog listener repeats the request. onCouponJson either
 * shows the empty image or passes the JSON to parseCoupons. parseCoupons fills coupons, points
 * rowData at that list and reloads the list view, whose data source draws from coupons. The
 * request is made in onCreate when a network is present and again on every onResume.
 */
package coupon;

import app.api.StringRequest;
import network.CallbackHandler;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MetroApiRequest;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.util.DialogUtil;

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

import com.solritia.android.framework.dataobject.DataObject;
import com.solritia.android.framework.ui.GHWIndexPath;
import com.solritia.android.framework.ui.GHWListView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponFragment extends Fragment {

    private HomeFragment parentCallback;
    private BaseActivity activity;

    View rootView;
    private GHWListView listView = null;
    private ImageView emptyImage = null;

    /**
     * Null until parseCoupons runs, then the same list object as coupons. Clearing it in
     * requestMyCoupons therefore also empties coupons.
     */
    private ArrayList<? extends Object> rowData;

    private final ArrayList<EcashRecordItem> tempItems = new ArrayList<>();
    private final ArrayList<DataObject> imageInfos = new ArrayList<>();

    private LinearLayout emptyLayout = null;

    /**
     * One CouponData per entry of the last parsed reply, read by getItemView by row index.
     */
    private final ArrayList<CouponData> coupons = new ArrayList<>();

    /**
     * Routes by msg.what: a success carries the raw JSON string and a failure carries a payload.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.RESPONSE_MYCOUPON_SUCCESS_JSON:
                    onCouponJson((String) msg.obj);
                    break;
                case R.id.RESPONSE_NETWORK_ERROR:
                    showNetworkError((Listener.Payload) msg.obj);
                    break;
            }
        }
    };

    private void requestMyCoupons() {

        // When this runs from onCreate, rowData is still null and listView has not been set by
        // onCreateView, so the check keeps both untouched.
        if (rowData != null) {
           rowData.clear();
           listView.reloadData();
        }

        activity.showProgress();

        // Through these two ids a success lands in onCouponJson and a failure in showNetworkError.
        CallbackHandler callbackHandler = new CallbackHandler(handler, R.id.RESPONSE_MYCOUPON_SUCCESS_JSON, R.id.RESPONSE_NETWORK_ERROR);
        StringRequest request = new StringRequest(activity, callbackHandler, 313401);
        MetroApiRequest.getMyCouponList(activity, request).start();
    }

    private void onCouponJson(String json) {

        try {

            // Hidden before parsing, so an unparsable reply still takes the dialog down.
            activity.hideProgressDialog();

            Log.e("Morgan", "MyCoupon json = " + json);

            JSONObject jObject = new JSONObject(json);

            // A reply with a top-level "Code" key is treated as having no coupons. It shows the
            // empty image, and the list stays as requestMyCoupons cleared it. Any other reply
            // hides the empty image and goes to parseCoupons.
            boolean isEmpty = jObject.has("Code");

            showEmptyView(isEmpty);

            if (isEmpty) return;

            parseCoupons(json);
        }
        catch (Exception e) {
            // Invalid JSON ends here, and the empty view keeps its previous state.
            Log.e("Morgan", "Get data error reason = " + e);
        }
    }

    private void showNetworkError(Listener.Payload payload) {

        activity.hideProgressDialog();

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestMyCoupons();
            }
        };

        // The last listener reruns requestMyCoupons, so the dialog can repeat the load. The null
        // argument gives the other button no action of its own.
        DialogUtil.createAlertDialog(getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試", null, clickListener).show();
    }

    private void setupListView() {
        listView.delegate = new GHWListView.Delegate() {

            public void didSelectRowAtIndexPath(View view, GHWIndexPath indexPath) {

                final int row = indexPath.row;

                // Passes rowData, the tapped row and 3; CouponListFragment2 passes 1 at the same
                // point.
                parentCallback.showCouponPages(rowData, row, 3);
            }
        };

        listView.dataSource = new GHWListView.DataSource() {
            public int numberOfSectionsInListView(GHWListView.GHWBaseAdapter adapter) {
                return 0;
            }

            public int numberOfRowsInSection(GHWListView.GHWBaseAdapter adapter, int section) {

                if (rowData == null) {
                    return 0;
                }

                return rowData.size();
            }

            public View getSectionView(GHWListView listView, View reuseView, int section) {
                return null;
            }

            public View getItemView(GHWListView listView, View reuseView, GHWIndexPath indexPath) {

                // Inflated anew for each row; reuseView is not used and the holder field is
                // replaced.
                View view = activity.getLayoutInflater().inflate(R.layout.mycoupon_list_item, null);
                holder = new MyCouponHolder();
                holder.icon = (ImageView) view.findViewById(R.id.imageview_coupon_icon);
                holder.nameText = (TextView) view.findViewById(R.id.textview_mycoupon_name);
                holder.periodText = (TextView) view.findViewById(R.id.textview_coupon_period);
                holder.noteText = (TextView) view.findViewById(R.id.textview_mycoupon_note);
                view.setTag(holder);

                int row = indexPath.row;

                if (coupons.size() > row) {

                    Log.e("CASEYLIN", String.format("my coupon counts = %d, row = %d", coupons.size(), row));
                    CouponData item = coupons.get(row);

                    // The loader is called whether or not iconImage is empty.
                    UiUtils.getImageLoader(getContext()).displayImage(item.iconImage, holder.icon);

                    // The dates are read as millisecond timestamps and divided down to seconds,
                    // for example "1700000000000" / 1000 = 1700000000. A date missing from the
                    // JSON stays empty and is shown empty.
                    String startText = item.startDate.isEmpty() ? "" : DialogUtil.formatTimestamp(Long.parseLong(item.startDate) / 1000, "yyyy/MM/dd");
                    // Long.parseLong throws on a non-numeric date, and nothing in getItemView
                    // catches that exception.
                    String endText = item.endDate.isEmpty() ? "" : DialogUtil.formatTimestamp(Long.parseLong(item.endDate) / 1000, "yyyy/MM/dd");

                    String period = String.format("領取期間:%n%s-%s", startText, endText);

                    SpannableString periodSpan = new SpannableString(period);

                    // Shrinks the first five characters, which are the label before the line
                    // break, to 65% size. The date range keeps full size.
                    periodSpan.setSpan(new RelativeSizeSpan(0.65f), 0, 5, 0);

                    holder.periodText.setText(periodSpan);
                    holder.nameText.setText(item.name);
                    holder.noteText.setText(item.note);
                }
                return view;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BaseActivity) getActivity();
        // Only a parent whose class is exactly HomeFragment is used directly. Otherwise the host
        // activity must be a HomeActivity. getParentFragment must not return null.
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {

            parentCallback = (HomeFragment) getParentFragment();
        } else {

            HomeActivity homeActivity = (HomeActivity) activity;
            parentCallback = homeActivity.getContentRouter();
        }

        // The first load starts here, before the view exists, and onResume starts another one
        // afterwards.
        boolean isNetworkAvailable = UiUtils.isNetworkAvailable(activity);

        if (isNetworkAvailable) {
            requestMyCoupons();
        }
        else{
            DialogHelper.showToast(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = null;

        // Uses the same list layout and view ids as CouponListFragment2.
        rootView = inflater.inflate(R.layout.coupon_list_fragment2, container, false);

        emptyLayout = rootView.findViewById(R.id.ll_coupon_use);

        emptyImage = rootView.findViewById(R.id.imageview_empty);

        emptyLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listview);

        setupListView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the rows and requests the list again.
        requestMyCoupons();
    }

    static class MyCouponHolder {
        ImageView icon;
        TextView nameText;
        TextView periodText;
        TextView noteText;
    }

    private MyCouponHolder holder;

    protected void parseCoupons(String jsonData) {
        try {

            // Cleared first, so each reply replaces the previous list rather than adding to it.
            coupons.clear();

            JSONObject jObject = new JSONObject(jsonData);

            JSONArray coupon_list = jObject.getJSONArray("MY_COUPON_LIST");

            for (int i = 0; i < coupon_list.length(); i++) {

                JSONObject jsonObject = coupon_list.getJSONObject(i);

                CouponData coupon = new CouponData();

                int id = 0;
                String ploy_name = "";
                String startDate = "", endDate = "";

                String rule = "", useContent = "", note = "";
                String iconImage = "", bgImage = "";
                String redeemDeadline = "";
                int redeemCount = 0;

                // isNull is true both for a missing key and for a JSON null, so each field keeps
                // its "" or 0 default in either case.
                if (!jsonObject.isNull("MY_COUPON_ID"))
                    id = jsonObject.getInt("MY_COUPON_ID");

                if (!jsonObject.isNull("PLOY_NAME"))
                    ploy_name = jsonObject.getString("PLOY_NAME");

                if (!jsonObject.isNull("PLOY_STARTDATE"))
                    startDate = jsonObject.getString("PLOY_STARTDATE");

                if (!jsonObject.isNull("PLOY_ENDDATE"))
                    endDate = jsonObject.getString("PLOY_ENDDATE");

                if (!jsonObject.isNull("RULE"))
                    rule = jsonObject.getString("RULE");

                if (!jsonObject.isNull("USE_CONTENT"))
                    useContent = jsonObject.getString("USE_CONTENT");

                if (!jsonObject.isNull("NOTE"))
                    note = jsonObject.getString("NOTE");

                if (!jsonObject.isNull("ICON_IMG"))
                    iconImage = jsonObject.getString("ICON_IMG");

                if (!jsonObject.isNull("BG_IMG"))
                    bgImage = jsonObject.getString("BG_IMG");

                if (!jsonObject.isNull("REDEEM_DEADLINE"))
                    redeemDeadline = jsonObject.getString("REDEEM_DEADLINE");

                // A REDEEM value that is not a number makes getInt throw. The loop then ends with
                // coupons holding only the earlier entries, and the reload below is skipped.
                if (!jsonObject.isNull("REDEEM"))
                    redeemCount = jsonObject.getInt("REDEEM");

                coupon.id = id;
                coupon.name = ploy_name;
                coupon.startDate = startDate;
                coupon.endDate = endDate;
                coupon.rule = rule;
                coupon.useContent = useContent;
                coupon.note = note;
                coupon.iconImage = iconImage;
                coupon.bgImage = bgImage;
                coupon.redeemDeadline = redeemDeadline;
                coupon.redeemCount = redeemCount;

                coupons.add(coupon);
            }

            int count = coupons.size();

            // Aliasing rowData to coupons makes the row count and the tap handler see the same
            // list that getItemView reads.
            rowData = coupons;
            listView.reloadData();

            Log.e("ContentValues", "arr_data count = " + rowData.size());

        } catch (Exception e) {

            Log.e("ContentValues", "parse json data error reason = " + e);
        }
    }

    public void showEmptyView(Boolean isEmpty){

        // Has no effect until onCreateView has set rootView.
        if (this.rootView !=null ){

            if (isEmpty) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_coupon));
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }
}
