package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.user.UserInfo;

public class ResultFlagRequest extends ActivityCallback {

    private final String resultKey = "RESULT";

    public ResultFlagRequest(Activity activity, Listener listener) {
        super(activity, listener, 210801);
    }

    /**
     * A true RESULT marks success and clears the version-check flag. A false one sets the flag but
     * leaves success unset.
     */
    @Override
    public void onObjectResult(JSONObject result) {
        try {
            if (result.getBoolean(resultKey)) {
                success = true;
                UserInfo.setNeedsVersionCheck(activity, false);
            } else {
                UserInfo.setNeedsVersionCheck(activity, true);
            }
        } catch (JSONException e) {
            // A missing or non-boolean RESULT leaves the flag as it was and sets no code.
            e.printStackTrace();
        } finally {
            notifyCallback();
        }
    }
}
