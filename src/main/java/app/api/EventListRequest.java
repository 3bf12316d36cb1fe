/*
 * Reads an OkHttp response body as a bare JSON array of event objects and maps each one to an
 * EventItem. Optional keys fall back to null, the two time fields are reduced to month/day text
 * through formatMonthDay, and list_image is required. A non-empty array becomes result with
 * success set. An empty array sets 310603, and a JSON error sets 310602 with the format-error
 * message. finally closes the body and calls notifyCallback.
 */
package app.api;

import com.pridera.tw.R;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ApiCallback;
import app.callback2.Listener;
import app.event.EventItem;
import app.ui2.UiUtils;

public class EventListRequest extends ApiCallback {
    private final String idKey = "id";
    private final String typeKey = "type";
    private final String listImageKey = "list_image";
    private final String imageKey = "image";
    private final String titleKey = "title";
    private final String locationKey = "location";
    private final String contentKey = "content";
    private final String noteKey = "note";
    private final String shareTextKey = "shareText";
    private final String activeTimeKey = "activeTime";
    private final String inactiveTimeKey = "inactiveTime";
    private final String durationKey = "duration";

    public EventListRequest(Context context, Listener listener) {
        // This base number and the 310602 and 310603 codes are shared with EventDetailListRequest
        // and NoticeListRequest.
        super(context, listener, 310601);
    }

    /**
     * Null yields "". Otherwise the month and day are joined with a slash and no padding, so 3 and
     * 7 give "3/7".
     */
    private String formatMonthDay(String dateStr) {
        String result;
        if (dateStr == null) {
            result = "";
        } else {
            // Joda's DateTime(Object) parses ISO-8601 text and expresses it in the default time
            // zone. The month and day therefore follow the device's zone, not the offset written
            // in the string.
            org.joda.time.DateTime dateTime = new org.joda.time.DateTime(dateStr);
            // Plain %d adds no leading zeros, unlike the padded dashed format used by
            // NoticeListRequest.
            result = String.format("%d/%d",
                    dateTime.getMonthOfYear(),
                    dateTime.getDayOfMonth()
            );
        }
        return result;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // The body must be a top-level array. An object body throws JSONException and reports
            // 310602.
            JSONArray jsonArray = new JSONArray(response.body().string());
            if (jsonArray.length() > 0) {
                List<EventItem> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);

                    EventItem eventItem = new EventItem();
                    eventItem.id = UiUtils.hasValue(itemObj, idKey) ? itemObj.getString(idKey) : null;
                    eventItem.type = UiUtils.hasValue(itemObj, typeKey) ? itemObj.getString(typeKey) : null;
                    // list_image is the one key read without a hasValue guard. An event lacking it
                    // throws and drops the whole list.
                    eventItem.listImage = itemObj.getString(listImageKey);
                    eventItem.image = UiUtils.hasValue(itemObj, imageKey) ? itemObj.getString(imageKey) : null;
                    eventItem.title = UiUtils.hasValue(itemObj, titleKey) ? itemObj.getString(titleKey) : null;
                    eventItem.location =
                            UiUtils.hasValue(itemObj, locationKey) ? itemObj.getString(locationKey) : null;
                    eventItem.content = UiUtils.hasValue(itemObj, contentKey) ? itemObj.getString(contentKey) : null;
                    eventItem.note = UiUtils.hasValue(itemObj, noteKey) ? itemObj.getString(noteKey) : null;
                    eventItem.shareText = UiUtils.hasValue(itemObj, shareTextKey) ? itemObj.getString(shareTextKey) : null;
                    // Only the month/day form of each time is kept. A missing activeTime or
                    // inactiveTime ends up as "" through formatMonthDay, not null like the other
                    // optional fields.
                    String activeTime = UiUtils.hasValue(itemObj, activeTimeKey) ? itemObj.getString(activeTimeKey) : null;
                    eventItem.activeTime = formatMonthDay(activeTime);
                    String inactiveTime = UiUtils.hasValue(itemObj, inactiveTimeKey) ? itemObj.getString(inactiveTimeKey) : null;
                    eventItem.inactiveTime = formatMonthDay(inactiveTime);
                    eventItem.duration = UiUtils.hasValue(itemObj, durationKey) ? itemObj.getString(durationKey) : null;

                    resultList.add(eventItem);
                }
                result = resultList;
                success = true;

            } else {
                code = String.valueOf(310603);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310602);
            message = context.getString(R.string.message_error_format);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
