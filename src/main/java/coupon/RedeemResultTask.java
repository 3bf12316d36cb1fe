/*
 * Handles a redeem reply on the UI thread: it parses the JSON and shows either a success dialog
 * whose button goes to RedeemResultClick, or a dialog showing the server's Reason.
 */
package coupon;

import android.util.Log;

import org.json.JSONObject;

import app.util.DialogUtil;

class RedeemResultTask implements Runnable {
    final RedeemCallback callback;
    final String json;
    RedeemResultTask(RedeemCallback cb, String json) {
        callback = cb;
        this.json = json;
    }
    @Override
    public void run() {
        try {
            // The progress dialog is hidden first. If the JSON is malformed or lacks Code or
            // Reason, the exception is only logged and no progress dialog is left open.
            callback.fragment.host.hideProgressDialog();
            JSONObject jsonObj = new JSONObject(json);
            String code = jsonObj.getString("Code");
            if(code.equals("200")) {
                DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", "兌換成功",
                        null, "確定", null,
                        new RedeemResultClick(this)).show();
            } else {
                String reason = jsonObj.getString("Reason");
                DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", reason,
                        "確定", null, null,
                        null).show();
            }
        } catch(Exception e) {
            Log.e("Robin", "Get data error reason = "+e);
        }
    }
}
