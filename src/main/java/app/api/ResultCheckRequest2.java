/*
 * Checks that a JSON object passed to onObjectResult has a Result field readable as a boolean,
 * then passes the whole object on as result with success set. The value itself is not inspected,
 * so a Result of false still counts as success. A missing or non-boolean field sets code 311202
 * with the format-error message, and notifyCallback runs from finally.
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class ResultCheckRequest2 extends ActivityCallback {
    public ResultCheckRequest2(Activity activity, Listener listener) {
        super(activity, listener, 311201);
    }

    @Override
    public void onObjectResult(JSONObject response) {
        try {
            // throws when the field is missing or not a boolean
            response.getBoolean("Result");
            result = response;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311202);
            message = activity.getString(R.string.message_error_format);
        } finally {
            notifyCallback();
        }
    }
}
