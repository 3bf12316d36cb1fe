/*
 * Extracts the "RESULT" string from the parsed JSON object and reports it through the
 * ActivityCallback fields and notifyCallback().
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class ResultRequest extends ActivityCallback {

    public ResultRequest(Activity activity, Listener callback) {
        super(activity, callback, 312201);
    }

    @Override
    public void onObjectResult(JSONObject jsonObject) {
        try {
            // A null object sets code 312203 without a message; a missing "RESULT" key throws and
            // sets 312202 with the api_error text.
            if (jsonObject != null) {
                Log.e("Dev", "res = " + jsonObject);
                result = jsonObject.getString("RESULT");
                success = true;
            } else {
                code = String.valueOf(312203);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312202);
            message = activity.getString(R.string.api_error);
        } finally {
            // notifyCallback() runs once on every path, including the null case.
            notifyCallback();
        }
    }
}
