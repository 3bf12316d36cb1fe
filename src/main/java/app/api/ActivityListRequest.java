/*
 * Parses an activity list response into ActivityItem2 objects and hands the outcome to the
 * ApiCallback base through its shared fields. onResponse reads the body as a JSON object, walks
 * its "ACTIVE" array and copies nineteen string fields from each element. The finished list goes
 * into result with success set; otherwise it stores a code and, for parse failures, a localized
 * message. Whatever path is taken, the finally block closes the body and calls notifyCallback()
 * once.
 */
package app.api;

import com.pridera.tw.R;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.award.ActivityItem2;
import app.callback2.ApiCallback;
import app.callback2.Listener;

public class ActivityListRequest extends ApiCallback {
    /**
     * Keys read from each element of the "ACTIVE" array; every one is required, since getString
     * throws JSONException for a missing key.
     */
    private final String activeIdKey = "ACTIVE_ID";
    private final String activeCodeKey = "ACTIVE_CODE";
    private final String activeTitleKey = "ACTIVE_TITLE";
    private final String listImgKey = "LIST_IMG";
    private final String awardImgKey = "AWARD_IMG";
    private final String stampImgKey = "STAMP_IMG";
    private final String activeInfoKey = "ACTIVE_INFO";
    private final String eventStartDateKey = "EVENT_STARTDATE";
    private final String eventEndDateKey = "EVENT_ENDDATE";
    private final String eventActiveTimeKey = "EVENT_ACTIVETIME";
    private final String awardTypeKey = "AWARD_TYPE";
    private final String pointLevelKey = "POINT_LEVEL";
    private final String awardPointKey = "AWARD_POIND";
    private final String limitKey = "LIMIT";
    private final String awardActiveCodeKey = "AWARD_ACTIVE_CODE";
    private final String couponNameKey = "COUPON_NAME";
    private final String couponCodeKey = "COUPON_CODE";
    private final String couponEndDateKey = "COUPON_ENDDATE";
    private final String couponInfoKey = "COUPON_INFO";

    public ActivityListRequest(Context context, Listener callback) {
        // Fixes the base-class number at 312001; the only codes this class sets itself are 312002
        // and 312003.
        super(context, callback, 312001);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // The whole body is read as one string; a top-level array or a missing "ACTIVE" key
            // throws JSONException here and ends in code 312002.
            JSONObject jsonObject = new JSONObject(response.body().string());
            JSONArray jsonArray = jsonObject.getJSONArray("ACTIVE");
            // An empty array, e.g. {"ACTIVE": []}, is not a success: it sets 312003 and leaves
            // message as it was.
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<ActivityItem2> activityItem2List = new ArrayList<ActivityItem2>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject activityItem2Object = jsonArray.getJSONObject(i);
                    ActivityItem2 activityItem2 = new ActivityItem2();
                    // A single element lacking any of the keys aborts the whole list with 312002,
                    // so no partial result is delivered.
                    activityItem2.id = activityItem2Object.getString(activeIdKey);
                    activityItem2.code = activityItem2Object.getString(activeCodeKey);
                    activityItem2.title = activityItem2Object.getString(activeTitleKey);
                    activityItem2.listImg = activityItem2Object.getString(listImgKey);
                    activityItem2.awardImg = activityItem2Object.getString(awardImgKey);
                    activityItem2.stampImg = activityItem2Object.getString(stampImgKey);
                    activityItem2.info = activityItem2Object.getString(activeInfoKey);
                    activityItem2.startDate = activityItem2Object.getString(eventStartDateKey);
                    activityItem2.endDate = activityItem2Object.getString(eventEndDateKey);
                    activityItem2.activeTime = activityItem2Object.getString(eventActiveTimeKey);
                    activityItem2.awardType = activityItem2Object.getString(awardTypeKey);
                    activityItem2.pointLevel = activityItem2Object.getString(pointLevelKey);
                    activityItem2.awardPoint = activityItem2Object.getString(awardPointKey);
                    activityItem2.limit = activityItem2Object.getString(limitKey);
                    activityItem2.awardActiveCode = activityItem2Object.getString(awardActiveCodeKey);
                    activityItem2.couponName = activityItem2Object.getString(couponNameKey);
                    activityItem2.couponCode = activityItem2Object.getString(couponCodeKey);
                    activityItem2.couponEndDate = activityItem2Object.getString(couponEndDateKey);
                    activityItem2.couponInfo = activityItem2Object.getString(couponInfoKey);

                    activityItem2List.add(activityItem2);
                }
                // The list keeps the server's array order.
                result = activityItem2List;
                success = true;
            } else {
                code = String.valueOf(312003);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312002);
            // Parse failures carry the api_error string as the user-facing message.
            message = context.getString(R.string.api_error);
        } finally {
            // Closing in finally releases the body on success and on JSONException alike.
            if (response != null) response.body().close();
            notifyCallback();
        }
    }
}
