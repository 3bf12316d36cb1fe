/*
 * Receives the result of the cancel-booking POST sent by MyBookingFragment.cancelBooking. OkHttp
 * calls onFailure or onResponse on a background thread. Each first checks that the fragment still
 * has an activity, then moves the work to the UI thread. A success alert's button runs
 * RefreshClickListener, which refreshes homeFragment. A network failure alert offers a retry that
 * calls cancelBooking again with the same bookingId.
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

class CancelCallback implements Callback {

    /**
     * Used for host, getActivity(), cancelBooking for retry, and by RefreshClickListener to reach
     * homeFragment.
     */
    final MyBookingFragment fragment;
    final String bookingId;

    CancelCallback(MyBookingFragment fragment, String bookingId) {
        this.fragment = fragment;
        this.bookingId = bookingId;
    }

    /**
     * Hides progress, then decides by the JSON "CODE": 200 shows the success alert, any other
     * value shows the server's "REASON". Without "CODE" nothing is shown; parse errors are only
     * logged.
     */
    private void handleCancelResponse(String responseBody) {
        try {
            fragment.host.hideProgressDialog();
            Log.e("DEVLOG", "json = " + responseBody);

            JSONObject responseObj = new JSONObject(responseBody);

            if( responseObj.has("CODE") == true) {
                if( responseObj.getInt("CODE") == 200) {
                    // The positive button gets a RefreshClickListener tied to this callback, so
                    // confirming the alert refreshes the home content.
                    AlertDialog.Builder onSuccessBuilder = DialogUtil.buildAlert(fragment.host, "提示", "取消成功", "確定", null,
                            new RefreshClickListener(this), null);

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
     * Retry runs the whole cancel again, including a new progress dialog and a new request.
     */
    private void showNetworkError(String bookingId) {
        fragment.host.hideProgressDialog();

        AlertDialog.Builder notifyMsgBuilder = DialogUtil.buildAlert(fragment.getActivity(),
                "提示", "請確認您的網路連線狀態", "取消", "重試",
                null,
                (dialog, which) -> fragment.cancelBooking(bookingId));

        notifyMsgBuilder.show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // getActivity() is null once the fragment is detached; nothing is shown then.
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> showNetworkError(bookingId));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on OkHttp's thread so the network read stays off the UI thread.
        // The HTTP status is not checked; the JSON "CODE" alone decides the outcome.
        final String responseData = response.body().string();
        Activity activity = fragment.getActivity();
        if (activity == null) return;

        activity.runOnUiThread(() -> handleCancelResponse(responseData));
    }
}
