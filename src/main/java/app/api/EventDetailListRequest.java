/*
 * Parses an OkHttp response whose body is a JSON object wrapping an EVENT_LIST array, and maps
 * each element to an EventDetailItem. Most fields fall back to null when hasValue rejects their
 * key, but ICON_IMG is read without a guard. A non-empty list becomes result with success set. An
 * empty list sets code 310603, and any JSONException sets 310602 with the format-error message.
 * The body is closed and notifyCallback runs from finally.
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
import app.event.EventDetailItem;
import app.ui2.UiUtils;

public class EventDetailListRequest extends ApiCallback {
    /**
     * These are upper-case server keys. Several feed differently named fields below: FLOOR fills
     * detail, CONTENT fills linkText, NOTE fills description and DURATION fills dateText.
     */
    private final String eventIdKey = "EVENT_ID";
    private final String eventTypeKey = "EVENT_TYPE";
    private final String iconImgKey = "ICON_IMG";
    private final String bgImgKey = "BG_IMG";
    private final String eventTitleKey = "EVENT_TITLE";
    private final String contentKey = "CONTENT";
    private final String noteKey = "NOTE";
    private final String shareContentKey = "SHARE_CONTENT";
    private final String eventStartDateKey = "EVENT_STARTDATE";
    private final String eventEndDateKey = "EVENT_ENDDATE";
    private final String signUpUrlKey = "SIGNUP_URL";
    private final String activeTypeKey = "ACTIVE_TYPE";
    private final String floorKey = "FLOOR";
    private final String durationKey = "DURATION";

    public EventDetailListRequest(Context context, Listener listener) {
        // EventListRequest and NoticeListRequest pass the same base number 310601 and set the same
        // 310602 and 310603 codes.
        super(context, listener, 310601);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONObject responseObject = new JSONObject(response.body().string());
            // A missing EVENT_LIST key throws JSONException before the empty-list check, so it
            // reports 310602 rather than 310603.
            JSONArray eventListArray = responseObject.getJSONArray("EVENT_LIST");
            if (eventListArray != null && eventListArray.length() > 0) {
                List<EventDetailItem> resultList = new ArrayList<>();
                for (int i = 0; i < eventListArray.length(); i++) {
                    JSONObject itemObj = eventListArray.getJSONObject(i);

                    EventDetailItem eventDetailItem = new EventDetailItem();
                    eventDetailItem.eventId =
                            UiUtils.hasValue(itemObj, eventIdKey) ? itemObj.getString(eventIdKey) : null;
                    // EVENT_TYPE, and ACTIVE_TYPE further down, are read with getInt. A present
                    // value that is not numeric throws and discards the whole list.
                    eventDetailItem.type =
                            UiUtils.hasValue(itemObj, eventTypeKey) ? itemObj.getInt(eventTypeKey) : null;
                    // ICON_IMG has no hasValue guard, so an element without it throws and the
                    // request fails with 310602.
                    eventDetailItem.thumbnailUrl = itemObj.getString(iconImgKey);
                    eventDetailItem.imageUrl =
                            UiUtils.hasValue(itemObj, bgImgKey) ? itemObj.getString(bgImgKey) : null;
                    eventDetailItem.title =
                            UiUtils.hasValue(itemObj, eventTitleKey) ? itemObj.getString(eventTitleKey) : null;
                    eventDetailItem.detail =
                            UiUtils.hasValue(itemObj, floorKey) ? itemObj.getString(floorKey) : null;
                    eventDetailItem.linkText =
                            UiUtils.hasValue(itemObj, contentKey) ? itemObj.getString(contentKey) : null;
                    eventDetailItem.shareContent =
                            UiUtils.hasValue(itemObj, shareContentKey) ? itemObj.getString(shareContentKey) : null;
                    // EVENT_STARTDATE and EVENT_ENDDATE are read with getLong, which accepts a
                    // JSON number or numeric text. Other text throws.
                    eventDetailItem.startTime = UiUtils.hasValue(itemObj, eventStartDateKey) ?
                            itemObj.getLong(eventStartDateKey) : null;
                    eventDetailItem.endTime = UiUtils.hasValue(itemObj, eventEndDateKey) ?
                            itemObj.getLong(eventEndDateKey) : null;
                    eventDetailItem.registerUrl =
                            UiUtils.hasValue(itemObj, signUpUrlKey) ? itemObj.getString(signUpUrlKey) : null;
                    eventDetailItem.actionType =
                            UiUtils.hasValue(itemObj, activeTypeKey) ? itemObj.getInt(activeTypeKey) : null;
                    eventDetailItem.description =
                            UiUtils.hasValue(itemObj, noteKey) ? itemObj.getString(noteKey) : null;
                    eventDetailItem.dateText =
                            UiUtils.hasValue(itemObj, durationKey) ? itemObj.getString(durationKey) : null;
                    resultList.add(eventDetailItem);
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
                // Closing here in finally releases the body even when parsing threw partway
                // through the list.
                response.body().close();
            }
            notifyCallback();
        }
    }
}
