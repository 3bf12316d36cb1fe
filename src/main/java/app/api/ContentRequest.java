/*
 * Reads only the first element of a JSON array reply into a single PageRecord and publishes it as
 * the result; later elements are ignored. The element must carry id to count as found; otherwise,
 * including for an empty array, code 310103 is set. Fields are copied as the code assigns them
 * rather than by name, and content is used twice: raw as date, and as link after LinkParser.parse.
 * A body that is not a JSON array, or a missing mode, content or imageSrc, gives code 310102 with
 * the rtk400 message.
 */
package app.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ApiCallback;
import app.callback2.Listener;
import app.deeplink.PageRecord;
import app.promo.LinkParser;
import app.ui2.UiUtils;

public class ContentRequest extends ApiCallback {

    private final String idKey = "id";
    private final String modeKey = "mode";
    private final String nameKey = "name";
    private final String contentKey = "content";
    private final String imageSrcKey = "imageSrc";
    private final String updatedAtKey = "updatedAt";

    public ContentRequest(Context context, Listener listener) {
        super(context, listener, 310101);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray array = new JSONArray(response.body().string());
            // The length guard keeps getJSONObject(0) from throwing on an empty array, so that
            // case takes the not-found branch.
            JSONObject object = (array.length() > 0) ? array.getJSONObject(0) : null;
            if (object != null && object.has(idKey)) {
                PageRecord item = new PageRecord();
                item.title = object.getString(idKey);
                item.body = object.getString(modeKey);
                if (object.has(nameKey)) {
                    item.subtitle = object.getString(nameKey);
                } else {
                    item.subtitle = "";
                }
                item.date = object.getString(contentKey);
                item.author = object.getString(imageSrcKey);
                item.link = LinkParser.parse(object.getString(contentKey));
                // updatedAt is copied only when UiUtils.hasValue accepts it; otherwise url keeps
                // PageRecord's initial value.
                if (UiUtils.hasValue(object, updatedAtKey)) {
                    item.url = object.getString(updatedAtKey);
                }
                result = item;
                success = true;
            } else {
                code = String.valueOf(310103);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310102);
            message = context.getString(R.string.rtk400);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
