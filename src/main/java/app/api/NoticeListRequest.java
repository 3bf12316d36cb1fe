/*
 * Reads an OkHttp response body as a JSON array of notices and maps each one to a MessageItem. The
 * content becomes the description and the formatted activeTime becomes the title. A non-empty
 * array becomes result with success set. An empty array sets 310603, and a JSON error sets 310602
 * with the format-error message. The body is closed and notifyCallback runs from finally.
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
import app.event.MessageItem;
import app.ui2.UiUtils;

public class NoticeListRequest extends ApiCallback {
    private final String idKey = "id";
    private final String contentKey = "content";
    private final String activeTimeKey = "activeTime";

    public NoticeListRequest(Context context, Listener listener) {
        // This base number and the error codes are shared with EventListRequest and
        // EventDetailListRequest.
        super(context, listener, 310601);
    }

    /**
     * Null yields "". Otherwise the year, month and day are joined with dashes and the last two are
     * padded to two digits, so 12, 3, 7 gives "12-03-07".
     */
    private String formatDate(String dateStr) {
        String result;
        if (dateStr == null) {
            result = "";
        } else {
            // Joda parses the ISO-8601 text and converts it to the default time zone before the
            // year, month and day are taken.
            org.joda.time.DateTime dateTime = new org.joda.time.DateTime(dateStr);
            result = String.format("%d-%02d-%02d",
                    dateTime.getYear(),
                    dateTime.getMonthOfYear(),
                    dateTime.getDayOfMonth()
            );
        }
        return result;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray jsonArray = new JSONArray(response.body().string());
            if (jsonArray.length() > 0) {
                List<MessageItem> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);

                    MessageItem messageItem = new MessageItem();
                    // id and content become null when hasValue rejects them.
                    messageItem.messageId = UiUtils.hasValue(itemObj, idKey) ? itemObj.getString(idKey) : null;
                    // Every parsed notice starts unread, because nothing in the response sets this
                    // flag.
                    messageItem.read = false;
                    messageItem.description =
                            UiUtils.hasValue(itemObj, contentKey) ? itemObj.getString(contentKey) : null;
                    String date = UiUtils.hasValue(itemObj, activeTimeKey) ? itemObj.getString(activeTimeKey) : null;
                    // The title holds the formatted activeTime date, not title text. A missing
                    // activeTime leaves the title as "".
                    messageItem.title = formatDate(date);
                    resultList.add(messageItem);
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
