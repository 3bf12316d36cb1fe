/*
 * Reads the boolean Result field of an already parsed JSON object into the inherited result and
 * marks success; a missing or non-boolean Result leaves success unset with no code, and
 * notifyCallback runs either way.
 */
package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class BooleanResultRequest extends ActivityCallback {

    private final String resultKey = "Result";

    public BooleanResultRequest(Activity activity, Listener listener) {
        super(activity, listener, 210201);
    }

    @Override
    public void onObjectResult(JSONObject object) {
        try {
            result = object.getBoolean(resultKey);
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            notifyCallback();
        }
    }
}
