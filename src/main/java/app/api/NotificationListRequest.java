/*
 * Parses a JSON array body into NotificationItem objects, one per element in array order, and
 * passes the list back through the ApiCallback result and success fields. A parse or number error
 * anywhere discards the whole list and sets code 312702 with the api_error text. The body is
 * closed and notifyCallback() runs in finally.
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

import app.callback2.ApiCallback;
import app.callback2.Listener;
import app.notification.NotificationItem;
import app.util.DialogUtil;

public class NotificationListRequest extends ApiCallback {
    private final String idKey = "id";
    private final String titleNameKey = "titleName";
    private final String txtContentKey = "txtContent";
    private final String sendTimeKey = "sendTime";
    private final String typeNameKey = "typeName";

    public NotificationListRequest(Context context, Listener callback) {
        super(context, callback, 312701);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(response.body().string());
            // There is no length check: an empty array [] succeeds with an empty list.
            ArrayList<NotificationItem> notificationItemList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                NotificationItem item = new NotificationItem();
                // Each field re-fetches element i with getJSONObject(i); an element that is not an
                // object throws JSONException.
                item.id = jsonArray.getJSONObject(i).getString(idKey);
                item.content = jsonArray.getJSONObject(i).getString(txtContentKey);
                item.title = jsonArray.getJSONObject(i).getString(titleNameKey);
                // The value is divided by 1000 before formatting, so 1700000000000 becomes
                // 1700000000. A non-numeric value fails the whole list with 312702, as a missing
                // field does.
                item.time = DialogUtil.formatDate(Long.parseLong(jsonArray.getJSONObject(i).getString(sendTimeKey)) / 1000L, "yyyy/MM/dd");
                // category and type are stored as the raw strings, with no formatting.
                item.category = jsonArray.getJSONObject(i).getString(sendTimeKey);
                item.type = jsonArray.getJSONObject(i).getString(typeNameKey);

                notificationItemList.add(item);
            }
            // result is assigned only after every element has parsed, so a failure never exposes a
            // partial list.
            result = notificationItemList;
            success = true;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            code = String.valueOf(312702);
            message = context.getString(R.string.api_error);
        } finally {
            if (response != null) response.body().close();
            notifyCallback();
        }
    }
}
