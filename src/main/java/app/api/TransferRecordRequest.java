/*
 * Maps the RESULT array of a JSON object passed to onObjectResult into GiftItem transfer records.
 * Each field defaults to "" or 0 when hasValue rejects its key. Zero records still yields success
 * with an empty list. A JSONException, such as RESULT missing or not being an array, sets code
 * 312402 with the format-error message. notifyCallback runs in finally on both paths.
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.award.GiftItem;
import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.ui2.UiUtils;

public class TransferRecordRequest extends ActivityCallback {
    public TransferRecordRequest(Activity activity, Listener listener) {
        super(activity, listener, 312401);
    }

    @Override
    public void onObjectResult(JSONObject response) {
        try {
            Log.e("Dana", "res keys = " + response.names());
            // Here RESULT must be an array, whereas the bank-card parsers read it as an object. A
            // missing key or an object value throws and reports 312402.
            JSONArray resultArray = response.getJSONArray("RESULT");
            List<GiftItem> resultList = new ArrayList<>();
            if (resultArray != null && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject itemObject = resultArray.getJSONObject(i);
                    GiftItem giftItem = new GiftItem();
                    giftItem.ouDate = UiUtils.hasValue(itemObject, "ou_date") ? itemObject.getString("ou_date") : "";
                    // reName is read from re_name2 and ouNo from ou_no1.
                    giftItem.reName = UiUtils.hasValue(itemObject, "re_name2") ? itemObject.getString("re_name2") : "";
                    giftItem.ouNo = UiUtils.hasValue(itemObject, "ou_no1") ? itemObject.getString("ou_no1") : "";
                    // card_money is the only numeric field. It defaults to 0 when absent, but a
                    // present non-numeric value throws and fails every record.
                    giftItem.cardMoney = UiUtils.hasValue(itemObject, "card_money") ? itemObject.getInt("card_money") : 0;
                    giftItem.bankNo = UiUtils.hasValue(itemObject, "bank_no") ? itemObject.getString("bank_no") : "";
                    giftItem.bankName = UiUtils.hasValue(itemObject, "bank_name") ? itemObject.getString("bank_name") : "";
                    giftItem.cardNo = UiUtils.hasValue(itemObject, "card_no") ? itemObject.getString("card_no") : "";
                    giftItem.flag = UiUtils.hasValue(itemObject, "flag") ? itemObject.getString("flag") : "";
                    resultList.add(giftItem);
                }
            }
            // This is assigned even when the loop never ran, so no transfers still reaches the
            // listener as success with an empty list.
            result = resultList;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312402);
            message = activity.getString(R.string.message_error_format);
        } finally {
            notifyCallback();
        }
    }
}
