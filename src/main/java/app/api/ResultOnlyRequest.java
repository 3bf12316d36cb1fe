/*
 * Marks success when the Result flag of the parsed JSON object is true and stores no result value.
 * A false flag sets code 210802 with the rtk401 message. A missing or non-boolean flag only prints
 * the stack trace, leaving success unset with no code.
 */
package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class ResultOnlyRequest extends ActivityCallback {

    private final String resultKey = "Result";

    public ResultOnlyRequest(Activity activity, Listener listener) {
        super(activity, listener, 210801);
    }

    @Override
    public void onObjectResult(JSONObject result) {
        try {
            if (result.getBoolean(resultKey)) {
                success = true;
            } else {
                code = String.valueOf(210802);
                message = activity.getString(R.string.rtk401);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            notifyCallback();
        }
    }
}
