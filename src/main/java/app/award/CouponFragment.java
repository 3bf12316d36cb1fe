/*
 * Shows a coupon's end date and description and lets the user redeem it by typing a password. The
 * typed text is first compared on the device with the coupon's code, and only a match sends a form
 * POST to the CollectLoyalty endpoint through OkHttp. The network callback moves back to the UI
 * thread. There a network failure offers a retry that resends the same password, a non-200 reply
 * shows the server's reason, and success leaves the screen through the host's goBack.
 * setCouponData must be called before the fragment resumes, or no view is filled and the redeem
 * button is never wired.
 */
package app.award;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import app.deeplink.HomeFragment;
import app.ui.BaseActivity;
import app.user.UserInfo;
import app.util.DialogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CouponFragment extends Fragment {

    /**
     * Cast from getActivity() in onCreate, and used for the toolbar, progress display and dialogs
     * throughout.
     */
    BaseActivity activity;
    /**
     * Navigation target for goBack after a successful redemption, chosen in onCreate.
     */
    HomeFragment host;

    private View rootView = null;
    /**
     * Set from outside through setCouponData; while it is still null, onResume leaves the layout
     * untouched.
     */
    private ActivityItem2 couponData = null;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color.global_bg);
        activity.showToolbar();
        activity.setLeftVisibility(View.VISIBLE);
        super.onResume();
        // Views are refilled on every resume, so data given through setCouponData appears the next
        // time the fragment resumes.
        if (couponData != null) {
            // 兌換密碼按鈕
            rootView.findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPassword();
                }
            });
            // 有效期限
            TextView VoucherEndingDateText = (TextView) rootView.findViewById(R.id.VoucherEndingDate);
            // A missing or blank end date clears the text without parsing; any other value must be
            // numeric for parseLong.
            if(couponData.couponEndDate != null && !couponData.couponEndDate.equals("")) {
                // The stored number is divided by 1000 before formatting, so a value of "5000"
                // reaches formatDate as 5.
                VoucherEndingDateText.setText(DialogUtil.formatDate( Long.parseLong( couponData.couponEndDate ) / 1000, "yyyy/MM/dd HH:mm:ss"));
            } else {
                VoucherEndingDateText.setText("");
            }
            // 內容
            TextView VoucherDescriptionText = (TextView) rootView.findViewById(R.id.VoucherDescription);
            if(couponData.couponInfo != null) {
                VoucherDescriptionText.setText(couponData.couponInfo);
            } else {
                VoucherDescriptionText.setText("");
            }
        }
    }

    public void setCouponData(ActivityItem2 data) {
        couponData = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) this.getActivity();
        // Compares exact class names, so only a parent whose class is HomeFragment itself becomes
        // the host. Any other parent, a subclass included, falls back to the content router, which
        // requires the activity to be a HomeActivity. The fragment is expected to sit inside a
        // parent fragment for this check.
        if (this.getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {
            host = (HomeFragment) this.getParentFragment();
        } else {
            host = ((HomeActivity)activity).getContentRouter();
        }
    }

    /**
     * An empty field shows a prompt dialog and sends nothing; any other text, spaces included,
     * goes to redeem unchanged.
     */
    private void checkPassword() {
        String password = ((EditText) rootView.findViewById(R.id.tv_redeem_password)).getText().toString();
        if (password.isEmpty()) {
            DialogUtil.buildDialog(activity, "提示", "請輸入密碼", "確定" ,null, null, null).show();
        } else {
            redeem( password);
        }
    }

    /**
     * Also reached from CouponRetryListener, so a retry repeats the local check before sending
     * again.
     */
    void redeem(String password) {
        // A plain case-sensitive string match against couponCode; couponData must be non-null
        // here.
        if (password.equals(couponData.couponCode)) {
            activity.showProgress();
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody body = new FormBody.Builder()
                    .add("IDNO", UserInfo.getIdNo(activity))
                    .add("LOYALTY_ACTIVE_ID", couponData.id)
                    .add("USER_CARDNO", UserInfo.getCardNo(activity))
                    .add("USER_NAME", UserInfo.getUserName(activity))
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.shopping-mall.example/appapi/CollectLoyalty")
                    .post(body)
                    .build();
            // The callback keeps the password so that a network failure can retry with it.
            okHttpClient.newCall(request).enqueue(new CouponCallback(this, password));
        } else {
            activity.hideProgressDialog();
            DialogUtil.buildDialog(getActivity(), "提示", "兌領密碼輸入錯誤", null,
                    "確定", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    class CouponRetryListener implements DialogInterface.OnClickListener {
        final CouponFailureTask failureTask;
        CouponRetryListener(CouponFailureTask f) {
            failureTask = f;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reaches the fragment through the stored callback and reruns redeem with the saved
            // password.
            failureTask.callback.fragment.redeem(failureTask.callback.password);
        }
    }

    /**
     * Runs on the UI thread: hides the progress dialog, then offers cancel or retry.
     */
    class CouponFailureTask implements Runnable {
        final CouponCallback callback;
        CouponFailureTask(CouponCallback c) {
            callback = c;
        }
        @Override
        public void run() {
            callback.fragment.activity.hideProgressDialog();
            DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試",
                    null, new CouponRetryListener(this)).show();
        }
    }

    /**
     * OkHttp calls these methods on a background thread, so each UI change is posted with
     * runOnUiThread and dropped once the fragment has no activity.
     */
    class CouponCallback implements Callback {
        final CouponFragment fragment;
        final String password;
        CouponCallback(CouponFragment fragment, String password) {
            this.fragment = fragment;
            this.password = password;
        }
        @Override
        public void onFailure(Call call, IOException e) {
            // getActivity() is null once the user has left the screen; nothing is shown then.
            Activity activity = fragment.getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new CouponFailureTask(this));
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here, off the UI thread, before the check for whether the screen is
            // still attached.
            final String data = response.body().string();
            Activity activity = fragment.getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new CouponResponseTask(this, data));
        }
    }

    class CouponResultListener implements DialogInterface.OnClickListener {
        final CouponResponseTask responseTask;
        CouponResultListener(CouponResponseTask t) {
            responseTask = t;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Pressing the success dialog's button leaves this screen through the host.
            responseTask.callback.fragment.host.goBack();
        }
    }

    class CouponResponseTask implements Runnable {
        final CouponCallback callback;
        final String json;
        CouponResponseTask(CouponCallback c, String json) {
            callback = c;
            this.json = json;
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            try {
                callback.fragment.activity.hideProgressDialog();

                JSONObject jsonObject = new JSONObject(json);
                // Any Code other than "200" shows the server's Reason and stops. A missing Code or
                // Reason key throws JSONException, which the catch only logs, so no dialog
                // appears.
                if( ! jsonObject.getString("Code").equals("200") ) {
                    DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", jsonObject.getString("Reason"), "確定", null,
                            null, null).show();
                    return;
                }
                DialogUtil.buildDialog( callback.fragment.getActivity(), "提示", "領取成功", null,
                        "確定", null, new CouponResultListener(this)).show();
            } catch (Exception e) {
                Log.e("Jamie", "Get data error reason = " + e);
            }
        }
    }
}
