/*
 * Hands the parsed JSON object to the listener unchanged as the result and always marks success,
 * without inspecting any field.
 */
package app.api;

import android.app.Activity;

import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;

public class PassthroughRequest extends ActivityCallback {

    public PassthroughRequest(Activity activity, Listener listener) {
        super(activity, listener, 210301);
    }

    @Override
    public void onObjectResult(JSONObject result) {
        this.result = result;
        success = true;
        notifyCallback();
    }
}
