/*
 * Turns an HTTP response body holding a JSON array into a list of BannerItem, one per element,
 * then reports the outcome through notifyCallback from the finally block. Fields are mapped as the
 * code assigns them rather than by name: id goes to subtitle, appUrl to title, and link is
 * converted by LinkParser.parse before it is stored. An empty array sets code 310203; malformed
 * JSON or a missing id, appUrl or link sets code 310202 with the rtk400 message.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ApiCallback;
import app.callback2.Listener;
import app.deeplink.BannerItem;
import app.promo.LinkParser;

public class BannerRequest extends ApiCallback {

    private final String idKey = "id";
    private final String appUrlKey = "appUrl";
    private final String linkKey = "link";
    private final String nameKey = "name";

    public BannerRequest(Context context, Listener listener) {
        super(context, listener, 310201);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray array = new JSONArray(response.body().string());
            // Logs the whole array at error level on every response.
            Log.e("Banner", array.toString());
            // Zero elements counts as a failure with code 310203, not as an empty success.
            if (array.length() > 0) {
                List<BannerItem> list = new ArrayList<>();
                for (int i=0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    BannerItem item = new BannerItem();
                    item.subtitle = object.getString(idKey);
                    item.title = object.getString(appUrlKey);
                    item.link = LinkParser.parse(object.getString(linkKey));
                    // name is optional; without it body becomes an empty string rather than null.
                    if (object.has(nameKey)) {
                        item.body = object.getString(nameKey);
                    } else {
                        item.body = "";
                    }

                    list.add(item);
                }
                result = list;
                success = true;
            } else {
                code = String.valueOf(310203);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310202);
            message = context.getString(R.string.rtk400);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
