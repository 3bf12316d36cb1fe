/*
 * Shows the collect result on the UI thread; only the success dialog's button returns to the
 * previous screen.
 */
package app.award;

import android.util.Log;

import org.json.JSONObject;

import app.util.DialogUtil;

class ResponseRunnable implements Runnable{
    final CollectCallback callback;
    final String json;

    ResponseRunnable(CollectCallback callback_, String json_){
        callback = callback_;
        json = json_;
    }

    /**
     * A CODE of 200 means success and any other code shows REASON. A reply with no CODE only hides
     * progress, and unparsable JSON is logged without a dialog.
     */
    public void run(){
        try {
            callback.fragment.host.hideProgressDialog();
            Log.e("DEVLOG", "json = " + json);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("CODE")) {
                int code = jsonObject.getInt("CODE");
                if (code != 200) {
                    String message = jsonObject.getString("REASON");
                    DialogUtil.createDialog(callback.fragment.getActivity(), "提示", message, "確定", null, null, null).show();
                } else {
                    DialogUtil.createDialog(callback.fragment.getActivity(), "提示", "兌換成功", "確定", null, new NavigateBackListener(this), null).show();
                }
            }
        } catch (Exception e){
            Log.e("DEVLOG","Get data error reason = "+e);
        }
    }
}
