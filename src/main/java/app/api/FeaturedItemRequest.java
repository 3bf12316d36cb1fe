/*
 * Turns a response whose body is a JSON array into a single FeaturedItem built from its first
 * element only, and passes it back through the ApiCallback result and success fields. Empty or
 * unusable input sets code 311903 with an empty message, while malformed JSON sets 311902 with the
 * api_error text. notifyCallback() runs in the finally block either way.
 */
package app.api;

import com.pridera.tw.R;
import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ApiCallback;
import app.callback2.Listener;
import app.deeplink.FeaturedItem;
import app.promo.LinkParser;

public class FeaturedItemRequest extends ApiCallback {
    private final String idKey = "id";
    private final String imgUrlKey = "imgUrl";
    private final String linkKey = "link";
    private final String nameKey = "name";

    public FeaturedItemRequest(Context context, Listener callback) {
        super(context, callback, 311901);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray jsonArray = new JSONArray(response.body().string());
            // Elements after index 0 are ignored, so [{...},{...}] yields one item.
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                // Only "id" is checked up front; if it is present but "imgUrl", "link" or "name"
                // is missing, getString throws and the result is code 311902 rather than 311903.
                if (jsonObject != null && jsonObject.has(idKey)) {
                    FeaturedItem featuredItem = new FeaturedItem();
                    featuredItem.subtitle = jsonObject.getString(idKey);
                    featuredItem.title = jsonObject.getString(imgUrlKey);
                    featuredItem.link = LinkParser.parse(jsonObject.getString(linkKey));
                    featuredItem.body = jsonObject.getString(nameKey);
                    result = featuredItem;
                    success = true;
                } else {
                    code = String.valueOf(311903);
                    message = "";
                }
            } else {
                code = String.valueOf(311903);
                message = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311902);
            message = context.getString(R.string.api_error);
        } finally {
            if (response != null) response.body().close();
            notifyCallback();
        }
    }
}
