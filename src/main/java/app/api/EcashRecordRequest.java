/*
 * Maps the EcashRecord array of a JSON object passed to onObjectResult into EcashRecordItem
 * entries. Unlike the list parsers that read raw OkHttp bodies, zero records still counts as
 * success with an empty list. Only a JSONException, such as a missing EcashRecord key or a
 * non-object element, sets code 311102 with the format-error message. notifyCallback runs in
 * finally either way.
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

import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.ui2.UiUtils;
import coupon.EcashRecordItem;

public class EcashRecordRequest extends ActivityCallback {
    public EcashRecordRequest(Activity activity, Listener listener) {
        super(activity, listener, 311101);
    }

    @Override
    public void onObjectResult(JSONObject response) {
        try {
            Log.e("Dana", "res = " + response.toString());
            // getJSONArray throws when EcashRecord is missing or is not an array, so an absent
            // array ends in the catch rather than producing an empty result.
            JSONArray resultArray = response.getJSONArray("EcashRecord");
            List<EcashRecordItem> resultList = new ArrayList<>();
            if (resultArray != null && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject itemObj = resultArray.getJSONObject(i);
                    EcashRecordItem ecashRecordItem = new EcashRecordItem();
                    ecashRecordItem.ployNo = UiUtils.hasValue(itemObj, "PLOY_NO") ? itemObj.getString("PLOY_NO") : "";
                    ecashRecordItem.ployName = UiUtils.hasValue(itemObj, "PLOY_NAME") ? itemObj.getString("PLOY_NAME") : "";
                    // EXCHIP and EXAMT default to 0 when absent. A present non-numeric value
                    // throws, and no record is returned at all.
                    ecashRecordItem.exchip = UiUtils.hasValue(itemObj, "EXCHIP") ? itemObj.getInt("EXCHIP") : 0;
                    ecashRecordItem.exAmt = UiUtils.hasValue(itemObj, "EXAMT") ? itemObj.getInt("EXAMT") : 0;
                    ecashRecordItem.startDate = UiUtils.hasValue(itemObj, "SDATE1") ? itemObj.getString("SDATE1") : "";
                    ecashRecordItem.endDate = UiUtils.hasValue(itemObj, "EDATE1") ? itemObj.getString("EDATE1") : "";
                    ecashRecordItem.ployDesc = UiUtils.hasValue(itemObj, "PLOY_DESC") ? itemObj.getString("PLOY_DESC") : "";
                    ecashRecordItem.usePlace = UiUtils.hasValue(itemObj, "USE_PLACE") ? itemObj.getString("USE_PLACE") : "";
                    ecashRecordItem.note = UiUtils.hasValue(itemObj, "NOTE") ? itemObj.getString("NOTE") : "";
                    // The && skips getBoolean when hasValue fails, so a missing ADDAMT gives false
                    // rather than an exception. The flag is true only when the value reads as
                    // boolean true.
                    ecashRecordItem.addAmt = (UiUtils.hasValue(itemObj, "ADDAMT") && itemObj.getBoolean("ADDAMT"));
                    // This parser always leaves imageUrl blank.
                    ecashRecordItem.imageUrl = "";
                    resultList.add(ecashRecordItem);
                }
            }
            // This is assigned even when the loop never ran, so an empty record list is reported
            // as success, not as an error code.
            result = resultList;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311102);
            message = activity.getString(R.string.message_error_format);
        } finally {
            notifyCallback();
        }
    }
}
