/*
 * Parses a JSON object reply holding image and link strings into an ImageLink result. Whether
 * image is present decides found or not found: without it, code 310403 is set. When image is
 * present, link is also required, and a missing link or an unparsable body gives code 310402 with
 * the rtk400 message. The finally block closes the body and notifies once.
 */
package app.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.banner.ImageLink;
import app.callback2.ApiCallback;
import app.callback2.Listener;

public class ImageLinkRequest extends ApiCallback {

    private final String imageKey = "image";
    private final String linkKey = "link";

    public ImageLinkRequest(Context context, Listener listener) {
        super(context, listener, 310401);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONObject object = new JSONObject(response.body().string());
            // Only image is tested here, so {"image":"a"} with no link passes this check and then
            // fails in getString(linkKey).
            if (object.has(imageKey)) {
                ImageLink item = new ImageLink();
                item.image = object.getString(imageKey);
                item.link = object.getString(linkKey);
                result = item;
                success = true;
            } else {
                code = String.valueOf(310403);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310402);
            message = context.getString(R.string.rtk400);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
