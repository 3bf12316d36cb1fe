/*
 * Checks the Result flag of a parsed JSON object and reports success only when it is true, storing
 * no result value. A false flag sets code 210703 with the rtk301 message. A missing or non-boolean
 * flag sets code 210702 with the rtk400 message. notifyCallback runs on every path.
 */
package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class ResultCheckRequest extends ActivityCallback {

    private final String resultKey = "Result";

    public ResultCheckRequest(Activity activity, Listener listener) {
        super(activity, listener, 210701);
    }

    @Override
    public void onObjectResult(JSONObject result) {
        try {
            if (result.getBoolean(resultKey)) {
                success = true;
            } else {
                code = String.valueOf(210703);
                message = activity.getString(R.string.rtk301);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(210702);
            message = activity.getString(R.string.rtk400);
        } finally {
            notifyCallback();
        }
    }
}
