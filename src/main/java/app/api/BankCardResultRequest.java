/*
 * Parses the RESULT object of a JSON response into one AwardDetail, stores it in the inherited
 * result and marks success. A JSON problem instead sets code 312602 and the format-error message.
 * notifyCallback always runs last from finally, so exactly one notification follows each call to
 * onObjectResult.
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.award.AwardDetail;
import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.ui2.UiUtils;

public class BankCardResultRequest extends ActivityCallback {

    public BankCardResultRequest(Activity activity, Listener listener) {
        // The base constructor gets a fixed number from the same 3126xx range as the codes set on
        // failure below.
        super(activity, listener, 312601);
    }

    @Override
    public void onObjectResult(JSONObject response) {
        try {
            Log.e("Dana", "res keys = " + response.names());
            // A missing RESULT key, or a non-object value under it, throws JSONException. The
            // request then reports 312602, not 312603.
            JSONObject resultObject = response.getJSONObject("RESULT");
            if (resultObject != null) {
                AwardDetail awardDetail = new AwardDetail();
                awardDetail.name = UiUtils.hasValue(resultObject, "bank_no") ? resultObject.getString("bank_no") : "";
                awardDetail.code = UiUtils.hasValue(resultObject, "bank_name") ? resultObject.getString("bank_name") : "";
                awardDetail.description = UiUtils.hasValue(resultObject, "card_no") ? resultObject.getString("card_no") : "";
                // Only amount is numeric. It defaults to 0 when absent, but a present non-numeric
                // value throws and fails the parse.
                awardDetail.quantity = UiUtils.hasValue(resultObject, "amount") ? resultObject.getInt("amount") : 0;
                awardDetail.remark = UiUtils.hasValue(resultObject, "result") ? resultObject.getString("result") : "";
                result = awardDetail;
                success = true;
            } else {
                code = String.valueOf(312603);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312602);
            message = activity.getString(R.string.message_error_format);
        } finally {
            notifyCallback();
        }
    }
}
