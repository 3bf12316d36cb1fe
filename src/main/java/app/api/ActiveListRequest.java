/*
 * Parses an HTTP response body shaped as an object with an ACTIVE array into a list of
 * ActivityItem, copying eleven string fields from each element by the key constants below. The
 * outcome is left in the inherited result, success, code and message fields and reported through
 * notifyCallback, which the finally block calls on every exit path. A non-empty array sets
 * success, an empty one sets code 312103, and malformed JSON or any missing key sets code 312102
 * with the rtk400 message.
 */
package app.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.award.ActivityItem;
import app.callback2.ApiCallback;
import app.callback2.Listener;

public class ActiveListRequest extends ApiCallback {

    /**
     * Keys read inside each ACTIVE element; getString throws JSONException when one is absent, so
     * every key is required.
     */
    private final String activeIdKey = "ACTIVE_ID";
    private final String activeCodeKey = "ACTIVE_CODE";
    private final String activeTitleKey = "ACTIVE_TITLE";
    private final String activeRuleKey = "ACTIVE_RULE";
    private final String activeAttentionKey = "ACTIVE_ATTENTION";
    private final String eventStartDateKey = "EVENT_STARTDATE";
    private final String eventEndDateKey = "EVENT_ENDDATE";
    private final String iconImgKey = "ICON_IMG";
    private final String outerImgKey = "OUTER_IMG";
    private final String innerImgKey = "INNER_IMG";
    private final String awardsKey = "AWARDS";

    public ActiveListRequest(Context context, Listener listener) {
        super(context, listener, 312101);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONObject object = new JSONObject(response.body().string());
            // getJSONArray throws rather than returning null when ACTIVE is missing or not an
            // array, so that case goes to the JSONException branch.
            JSONArray array = object.getJSONArray("ACTIVE");
            if(array != null && array.length() > 0) {
                List<ActivityItem> list = new ArrayList<>();
                // A missing key in any element aborts the whole loop, so no partial list is ever
                // published.
                for(int i=0; i < array.length(); i++) {
                    JSONObject itemObject = array.getJSONObject(i);
                    ActivityItem item = new ActivityItem();
                    item.activeId = itemObject.getString(activeIdKey);
                    item.activeCode = itemObject.getString(activeCodeKey);
                    item.activeTitle = itemObject.getString(activeTitleKey);
                    item.activeRule = itemObject.getString(activeRuleKey);
                    item.activeAttention = itemObject.getString(activeAttentionKey);
                    item.eventStartDate = itemObject.getString(eventStartDateKey);
                    item.eventEndDate = itemObject.getString(eventEndDateKey);
                    item.iconImg = itemObject.getString(iconImgKey);
                    item.outerImg = itemObject.getString(outerImgKey);
                    item.innerImg = itemObject.getString(innerImgKey);
                    item.awards = itemObject.getString(awardsKey);

                    list.add(item);
                }
                // The list becomes the result only after every element has parsed; for a
                // two-element array it holds two items in array order.
                result = list;
                success = true;
            } else {
                // An empty ACTIVE array is not a success: only the code is set here, with no
                // message.
                code = String.valueOf(312103);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312102);
            message = context.getString(R.string.rtk400);
        } finally {
            // Closing the body releases the underlying connection; it runs even after a parse
            // failure, before the listener is notified.
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
