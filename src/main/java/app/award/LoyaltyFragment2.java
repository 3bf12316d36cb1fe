/*
 * Shows a stamp card for a loyalty activity and lets the user collect its reward once enough
 * stamps are earned. Each resume rebuilds the stamp grid from couponData and then chains two
 * requests through a shared Handler. The status request sets collectStatus and the button label,
 * and only after it returns is the stamp count requested; that count marks the earned stamps and
 * may enable the collect button. Collecting either opens CouponFragment for password entry or
 * posts to CollectLoyalty directly. Results and retries arrive on the UI thread through small
 * callback, task and listener classes.
 */
package app.award;

import app.api.JsonObjectRequest;
import app.api.ResultRequest;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MemberWebServiceRequest;
import app.network.MetroApiRequest;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import network.CallbackHandler;
import app.user.UserInfo;
import app.util.DialogUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyFragment2 extends Fragment {

    /**
     * Cast from getActivity() in onCreate, and used for progress display, title, inflation and
     * dialogs.
     */
    BaseActivity activity;
    /**
     * Chosen in onCreate. Used to push CouponFragment and to open the e-cash or member-point
     * screens after collecting.
     */
    HomeFragment host;

    /**
     * Must be set before onResume, which reads its id, pointLevel and award fields without a null
     * check.
     */
    ActivityItem2 couponData = null;
    private ImageView logoView = null;
    private ImageView headerImage = null;
    Button collectButton = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private TextView dateView = null;
    private TextView valueView = null;
    private TextView expiryView = null;
    private LinearLayout stampContainer = null;
    private ScrollView scrollView = null;
    /**
     * COLLECT_VALID from the status reply. Its starting value of 0 is the only status that lets
     * loadStampImage enable the button, and it stands until a reply is read.
     */
    private int collectStatus = 0;
    /**
     * Kept across resumes, so renderCard shows the last received date before the new status
     * arrives.
     */
    private String collectDate = "";

    /**
     * Called with false from onCreateView so the button starts grey and inert. It is called with
     * true from loadStampImage, and with false again after a successful collect. Disabling also
     * removes the click listener.
     */
    final void setCollectEnabled(boolean enable) {
        Log.e("disable", enable ? "T" : "F");
        if( ! enable ) {
            collectButton.setBackgroundColor( Color.parseColor("#B8B8B8") );
            collectButton.setEnabled( false );
            collectButton.setClickable( false );
            collectButton.setOnClickListener(null);
        } else {
            collectButton.setBackgroundColor( Color.BLACK );
            collectButton.setEnabled( true );
            collectButton.setClickable( true );
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only these three awardType values do anything; for any other value the click
                    // does nothing.
                    switch (couponData.awardType) {
                        case "coupon":
                            // Coupon rewards go through password entry in a new CouponFragment
                            // given the same data, which sends its own CollectLoyalty request.
                            CouponFragment fragment = new CouponFragment();
                            fragment.setCouponData( couponData );
                            host.pushFragment(fragment, true);

                            break;
                        case "userpoint":
                        case "ecash":
                            collectReward( couponData.id );
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sends the same endpoint and form fields as CouponFragment.redeem, but with no password
     * check. The loyaltyId travels in CollectCallback so the retry button can resend it.
     */
    final void collectReward(String loyaltyId) {
        activity.showProgress();
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("IDNO", UserInfo.getIdNo(activity))
                .add("LOYALTY_ACTIVE_ID", loyaltyId)
                .add("USER_CARDNO", UserInfo.getCardNo(activity))
                .add("USER_NAME", UserInfo.getUserName(activity))
                .build();
        Request request = new Request.Builder()
                .url("https://api.shopping-mall.example/appapi/CollectLoyalty")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new CollectCallback(this, loyaltyId));
    }

    /**
     * Created without an explicit Looper, so messages run on the thread that constructs the
     * fragment. The four cases match the two code pairs given to the CallbackHandler instances
     * below. The first code of each pair carries a result object, and the second carries a
     * Listener.Payload with a message and a code. Returning false lets Handler's own handleMessage
     * run afterwards.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {

                case 2131296808:
                    applyStatus((JSONObject) msg.obj);
                    break;
                case 2131296807:
                    showResultMessage((Listener.Payload) msg.obj);
                    break;
                case 2131296817:
                    // The collect count arrives as text in msg.obj and must be numeric for
                    // parseInt.
                    loadStampImage(Integer.parseInt((String)msg.obj));
                    break;
                case 2131296816:
                    showCollectResult((Listener.Payload) msg.obj);
                    break;
            }
            return false;
        }
    });

    /**
     * First step of the chain started in onResume; its reply goes to applyStatus or to
     * showResultMessage.
     */
    private void requestStatus(String loyaltyActiveId) {
        activity.showProgress();
        // This local CallbackHandler shadows the handler field that it wraps.
        CallbackHandler handler = new CallbackHandler(this.handler, 2131296808, 2131296807);
        JsonObjectRequest objectRequest = new JsonObjectRequest(activity, handler);
        MetroApiRequest.getLoyaltyCollectValid(activity, objectRequest, loyaltyActiveId).start();
    }

    private void showResultMessage(Listener.Payload payload) {
        UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
        activity.hideProgressDialog();
    }

    /**
     * Both fields are read inside one try. If COLLECT_VALID is missing, the date and label stay as
     * they were. If only COLLECT_DATE is missing, the status is updated but the date and label are
     * not. In every case requestCollectInfo still runs, so the stamp count is fetched even after a
     * malformed reply.
     */
    private void applyStatus(JSONObject jsonObject) {

        try {
            collectStatus = jsonObject.getInt("COLLECT_VALID");
            collectDate = jsonObject.getString("COLLECT_DATE");
            dateView.setText(collectDate);
            // Statuses 1, 2 and 3 each set a fixed label, and any other value, 0 included, sets
            // the default collect label. Only status 0 can later enable the button.
            if( collectStatus == 1 ) {
                collectButton.setText("已兌領");
            } else if( collectStatus == 2 ) {
                collectButton.setText("領取一空");
            } else if( collectStatus == 3 ) {
                collectButton.setText("已過期");
            } else {
                collectButton.setText("兌領");
            }
        } catch (JSONException ignored) { }
        // The stamp-count request is keyed by couponData.code, while the status request used
        // couponData.id.
        requestCollectInfo(couponData.code);
    }

    /**
     * Second step of the chain; its reply goes to loadStampImage with the count, or to
     * showCollectResult.
     */
    private void requestCollectInfo(String loyaltyActiveId) {
        activity.showProgress();
        CallbackHandler handler = new CallbackHandler(this.handler, 2131296817, 2131296816);
        ResultRequest objectRequest = new ResultRequest(activity, handler);
        Log.e("loyaltyActiveId", loyaltyActiveId);
        MemberWebServiceRequest.checkLoyaltyCardGetPoint(activity, objectRequest, UserInfo.getIdNo(activity), loyaltyActiveId).start();
    }

    private void showCollectResult(Listener.Payload payload) {
        // A payload code of 312203 is not shown as a message; any other code is shown. Progress is
        // hidden in both cases.
        if( ! payload.code.equals(String.valueOf(312203)) ) {
            UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
        }
        activity.hideProgressDialog();
    }

    /**
     * Assumes renderCard has already added pointLevel / 5 rows to stampContainer, since it reads
     * that many children by index.
     */
    private void loadStampImage(int collectCount) {

        int rate = 5;
        int rows = Integer.parseInt( couponData.pointLevel ) / rate;

        // Enables collecting only when the count reaches pointLevel and collectStatus is 0. With
        // pointLevel 10, a count of 10 or more enables the button and 9 does not.
        if( collectCount >= Integer.parseInt( couponData.pointLevel ) && collectStatus == 0) {
            setCollectEnabled(true);
        }

        // The image loads asynchronously; the progress dialog is hidden right after the load
        // starts, not when the stamps are painted.
        UiUtils.getImageLoader( getContext() ).loadImage(couponData.stampImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("Started", "loadImage Started");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("ERROR", "loadImage error");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // One drawable, made from the processed bitmap, is shared as the background of
                // every earned cell.
                BitmapDrawable stampDrawable = new BitmapDrawable(DialogUtil.processBitmap(loadedImage));
                // mark every stamp whose number is within the collected count
                for( int i = 0; i < rows; i++ ) {

                    View rowView = stampContainer.getChildAt(i);
                    TextView col1 = rowView.findViewById(R.id.col1);
                    TextView col2 = rowView.findViewById(R.id.col2);
                    TextView col3 = rowView.findViewById(R.id.col3);
                    TextView col4 = rowView.findViewById(R.id.col4);
                    TextView col5 = rowView.findViewById(R.id.col5);

                    // renderCard stored the tags as Integers, and toString plus parseInt read them
                    // back. Example: a count of 7 on a 10-cell card marks tags 1 to 7 and leaves
                    // 8, 9 and the GOAL cell tagged 10.
                    if( Integer.parseInt( col1.getTag().toString() ) <= collectCount ) {
                        col1.setText("");
                        col1.setBackground(stampDrawable);
                    }
                    if( Integer.parseInt( col2.getTag().toString() ) <= collectCount ) {
                        col2.setText("");
                        col2.setBackground(stampDrawable);
                    }
                    if( Integer.parseInt( col3.getTag().toString() ) <= collectCount ) {
                        col3.setText("");
                        col3.setBackground(stampDrawable);
                    }
                    if( Integer.parseInt( col4.getTag().toString() ) <= collectCount ) {
                        col4.setText("");
                        col4.setBackground(stampDrawable);
                    }
                    if( Integer.parseInt( col5.getTag().toString() ) <= collectCount ) {
                        col5.setText("");
                        col5.setBackground(stampDrawable);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.e("CANCELLED", "loadImage cancelled");
            }
        });
        activity.hideProgressDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) this.getActivity();
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {
            host = (HomeFragment) this.getParentFragment();
        } else {
            host = ((HomeActivity)activity).getContentRouter();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.fragment_loyalty2, container, false);
        headerImage = rootView.findViewById(R.id.header_image);
        logoView = rootView.findViewById(R.id.logo);
        titleView =  rootView.findViewById(R.id.title);
        expiryView = rootView.findViewById(R.id.expiry);
        descriptionView =  rootView.findViewById(R.id.description);
        valueView = rootView.findViewById(R.id.value);
        dateView = rootView.findViewById(R.id.receive_date);
        stampContainer = rootView.findViewById(R.id.stamp_container);
        collectButton = rootView.findViewById(R.id.btn_collect);
        // Starts disabled until loadStampImage confirms that enough stamps were collected.
        setCollectEnabled(false);
        scrollView =  rootView.findViewById(R.id.loyalty_container);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must be called before the fragment resumes, since the data is read on every resume.
     */
    public void setCouponData(ActivityItem2 data) {
        couponData = data;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setLeftVisibility(View.VISIBLE);
        activity.setTitleResource(R.string.text_loyalty);
        // The grid is rebuilt and the status requested on every resume, so coming back from
        // CouponFragment refreshes the card.
        renderCard();
        requestStatus(couponData.id);
    }

    /**
     * Rows are pointLevel / 5 by integer division. So pointLevel 10 gives 2 rows tagged 1 to 10,
     * pointLevel 12 also gives 2 rows with no cells 11 and 12, and values below 5 give no rows.
     */
    private void renderCard() {

        int rate = 5;
        int rows = Integer.parseInt( couponData.pointLevel ) / rate;

        // Clears the rows from the previous resume so they are not added twice.
        if( stampContainer != null && stampContainer.getChildCount() > 0 ) {
            stampContainer.removeAllViews();
        }

        UiUtils.getImageLoader( getContext() ).displayImage(couponData.awardImg, logoView);
        // one row of five stamps each; the last cell of the last row is the goal
        for( int i = 0; i < rows; i++ ) {
            View rowView = activity.getLayoutInflater().inflate(R.layout.item_stamp_column, null);
            TextView col1 = rowView.findViewById(R.id.col1);
            TextView col2 = rowView.findViewById(R.id.col2);
            TextView col3 = rowView.findViewById(R.id.col3);
            TextView col4 = rowView.findViewById(R.id.col4);
            TextView col5 = rowView.findViewById(R.id.col5);

            col1.setText(String.valueOf(i * rate + 1));
            col1.setTag(i * rate + 1);
            col2.setText(String.valueOf( i * rate + 2));
            col2.setTag(i * rate + 2);
            col3.setText(String.valueOf( i * rate + 3));
            col3.setTag(i * rate + 3);
            col4.setText(String.valueOf( i * rate + 4));
            col4.setTag(i * rate + 4);
            // The last cell keeps its numeric tag even though its text reads GOAL, so
            // loadStampImage still stamps it once the count reaches that number.
            if( i == rows - 1 ) {
                col5.setBackground( getResources().getDrawable(R.drawable.btn_square) );
                col5.setText("GOAL");
                col5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                col5.setText(String.valueOf( i * rate + rate));
            }
            col5.setTag(i * rate + rate);
            stampContainer.addView(rowView);

        }

        titleView.setText(couponData.title);
        expiryView.setText(couponData.activeTime);
        // Shows the stored collectDate, which stays empty until a status reply has been applied.
        dateView.setText(collectDate);
        descriptionView.setText(couponData.info);

        // For any other awardType, valueView keeps whatever text it had.
        switch (couponData.awardType) {
            case "coupon":
                valueView.setText(couponData.couponName);
                break;
            case "ecash":
                valueView.setText("電子現金券" + couponData.awardPoint + "元");
                break;
            case "userpoint":
                valueView.setText("會員點數" + couponData.awardPoint + "點");
                break;
        }


    }

    /**
     * Each listener holds the task that built its dialog, so it can reach the fragment and its
     * host through callback.fragment.
     */
    class VoucherOkListener implements DialogInterface.OnClickListener {
        final CollectResponseTask responseTask;
        VoucherOkListener(CollectResponseTask t) {
            responseTask = t;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            responseTask.callback.fragment.host.showEcashTickets();
        }
    }

    class PointsOkListener implements DialogInterface.OnClickListener {
        final CollectResponseTask responseTask;
        PointsOkListener(CollectResponseTask t) {
            responseTask = t;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            responseTask.callback.fragment.host.showMemberPoints();
        }
    }

    class CollectRetryListener implements DialogInterface.OnClickListener {
        final CollectFailureTask failureTask;
        CollectRetryListener(CollectFailureTask f) {
            failureTask = f;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Resends with the stored loyaltyId, which starts a new request and a new progress
            // display.
            failureTask.callback.fragment.collectReward(failureTask.callback.loyaltyId);
        }
    }

    class CollectFailureTask implements Runnable {
        final CollectCallback callback;
        CollectFailureTask(CollectCallback c) {
            callback = c;
        }
        @Override
        public void run() {
            callback.fragment.activity.hideProgressDialog();
            DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試",
                    null, new CollectRetryListener(this)).show();
        }
    }

    /**
     * OkHttp runs these methods on a background thread. UI work is posted through runOnUiThread
     * and dropped once the fragment has no activity.
     */
    class CollectCallback implements Callback {
        final LoyaltyFragment2 fragment;
        final String loyaltyId;
        CollectCallback(LoyaltyFragment2 fragment, String loyaltyId) {
            this.fragment = fragment;
            this.loyaltyId = loyaltyId;
        }
        @Override
        public void onFailure(Call call, IOException e) {
            // getActivity() is null once the user has left the screen; nothing is shown then.
            Activity activity = fragment.getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new CollectFailureTask(this));
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read off the UI thread, before the attachment check.
            final String data = response.body().string();
            Activity activity = fragment.getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new CollectResponseTask(this, data));
        }
    }

    class CollectResponseTask implements Runnable {
        final CollectCallback callback;
        final String json;
        CollectResponseTask(CollectCallback c, String json) {
            callback = c;
            this.json = json;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            try {
                callback.fragment.activity.hideProgressDialog();

                JSONObject jsonObject = new JSONObject(json);
                // A non-200 Code shows the server's Reason and returns before the lines below, so
                // the button keeps its state and can be pressed again.
                if( ! jsonObject.getString("Code").equals("200") ) {
                    DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", jsonObject.getString("Reason"), "確定", null,
                            null, null).show();
                    return;
                }
                // Each dialog's button opens the screen where the reward can be checked. Any other
                // awardType shows no dialog but still reaches the button update below.
                switch (callback.fragment.couponData.awardType) {
                    case "ecash":
                        DialogUtil.buildDialog(
                                callback.fragment.getActivity(), "提示", "優惠已成功領取，請至我的票券>電子現金券確認", null,
                                "確定", null, new VoucherOkListener(this)).show();
                        break;
                    case "userpoint":
                        DialogUtil.buildDialog(
                                callback.fragment.getActivity(), "提示", "優惠已成功領取，請至會員專區>消費點數確認", null,
                                "確定", null, new PointsOkListener(this)).show();
                        break;
                }
                // After a successful collect, the button is relabeled and disabled without waiting
                // for a new status request.
                callback.fragment.collectButton.setText("已兌領");
                callback.fragment.setCollectEnabled(false);
            } catch (Exception e) {
                // Parsing errors, including a missing Code or Reason, are only logged; the
                // progress dialog has already been hidden by then.
                Log.e("Jamie", "Get data error reason = " + e);
            }
        }
    }
}
