/*
 * Receives the result of the redeem POST sent by MyBookingFragment.redeemBooking. Like
 * CancelCallback, it reads the body on OkHttp's thread and moves the handling to the UI thread
 * only while the fragment has an activity. A JSON "CODE" of 200 shows an alert whose button runs
 * RedeemSuccessListener for the same row. A network failure offers a retry that resends the same
 * bookingId, password and position.
 */
package app.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import app.util.DialogUtil;

class RedeemCallback implements Callback {

    /**
     * All four values are kept so a retry can resend the identical request and a success can find
     * the row again.
     */
    final MyBookingFragment fragment;
    final int position;
    final String bookingId;
    final String password;

    RedeemCallback(MyBookingFragment fragment, int position, String bookingId, String password) {
        this.fragment = fragment;
        this.position = position;
        this.bookingId = bookingId;
        this.password = password;
    }

    /**
     * The position passed in is this callback's own position field, which RedeemSuccessListener
     * uses to pick the row to mark.
     */
    private void handleRedeemResponse(String responseBody, int position) {
        try {
            fragment.host.hideProgressDialog();
            Log.e("DEVLOG", "json = " + responseBody);

            JSONObject responseObj = new JSONObject(responseBody);

            // A reply without "CODE" only hides progress; JSON errors or a missing "REASON" are
            // caught and logged.
            if( responseObj.has("CODE") == true) {
                if( responseObj.getInt("CODE") == 200) {
                    AlertDialog.Builder onSuccessBuilder = DialogUtil.buildAlert(fragment.host,
                            "提示", "核銷成功", "確定",
                            null, new RedeemSuccessListener(this, position), null);

                    onSuccessBuilder.show();
                }
                else {
                    String reason = responseObj.getString("REASON");
                    AlertDialog.Builder notifyMsgBuilder = DialogUtil.buildAlert(fragment.getActivity(),
                            "提示", reason, "確定", null,
                            null, null);

                    notifyMsgBuilder.show();
                }
            }
        }
        catch( Exception ex) {
            Log.e("DEVLOG", "Get data error reason = " + ex);
        }
    }

    /**
     * Retry calls redeemBooking again, showing progress and sending a new request with the same
     * password.
     */
    private void showRedeemNetworkError(String bookingId, String password, int position) {
        fragment.host.hideProgressDialog();
        AlertDialog.Builder notifyMsgBuilder = DialogUtil.buildAlert(fragment.getActivity(),
                "提示", "請確認您的網路連線狀態", "取消", "重試",
                null,
                (dialog, which) -> fragment.redeemBooking(bookingId, password, position));
        notifyMsgBuilder.show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // getActivity() is null once the fragment is detached; nothing is shown then.
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> showRedeemNetworkError(bookingId, password, position));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read before the thread switch; the HTTP status is ignored and the JSON "CODE" alone
        // decides success.
        final String responseData = response.body().string();
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> handleRedeemResponse( responseData, position));
    }
}
