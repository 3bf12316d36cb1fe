/*
 * Publishes the whole parsed JSON object as the result once it is confirmed to carry a boolean
 * RESULT field. The flag's value is never used, so a false RESULT still counts as success. The
 * JSONException path sets code 311402 with the rtk400 message.
 */
package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class ResultPayloadRequest extends ActivityCallback {

    public ResultPayloadRequest(Activity activity, Listener listener) {
        super(activity, listener, 311401);
    }

    @Override
    public void onObjectResult(JSONObject result) {
        try {
            // throws if the RESULT flag is missing
            result.getBoolean("RESULT");
            this.result = result;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311402);
            message = activity.getString(R.string.rtk400);
        } finally {
            notifyCallback();
        }
    }
}
