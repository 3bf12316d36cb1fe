/*
 * Turns a JSON object passed to onObjectResult into one AwardInfo, stores it in the inherited
 * result field and sets success. If parsing fails it sets an error code and message instead. In
 * both cases notifyCallback runs last, from the finally block.
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.award.AwardInfo;
import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.ui2.UiUtils;

public class BankCardRequest extends ActivityCallback {
    public BankCardRequest(Activity activity, Listener listener) {
        // The base constructor gets a fixed number from the same 3125xx range as the error codes
        // set below: 312502 on a JSON error and 312503 in the else branch.
        super(activity, listener, 312501);
    }

    @Override
    public void onObjectResult(JSONObject response) {
        try {
            Log.e("Dana", "res keys = " + response.names());
            // getJSONObject throws JSONException when RESULT is missing or is not an object. That
            // case ends in the catch with code 312502 and the format-error message.
            JSONObject resultObject = response.getJSONObject("RESULT");
            if (resultObject != null) {
                AwardInfo info = new AwardInfo();
                // Each string field becomes "" when hasValue rejects its key, and amount becomes
                // 0. An amount that is present but not numeric makes getInt throw, so the whole
                // parse fails.
                info.name = UiUtils.hasValue(resultObject, "bank_no") ? resultObject.getString("bank_no") : "";
                info.code = UiUtils.hasValue(resultObject, "bank_name") ? resultObject.getString("bank_name") : "";
                info.description = UiUtils.hasValue(resultObject, "card_no") ? resultObject.getString("card_no") : "";
                info.quantity = UiUtils.hasValue(resultObject, "amount") ? resultObject.getInt("amount") : 0;
                info.remark = UiUtils.hasValue(resultObject, "result") ? resultObject.getString("result") : "";
                result = info;
                success = true;
            } else {
                code = String.valueOf(312503);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312502);
            message = activity.getString(R.string.message_error_format);
        } finally {
            // Because this sits in finally, notifyCallback is reached after success and after a
            // JSONException alike.
            notifyCallback();
        }
    }
}
