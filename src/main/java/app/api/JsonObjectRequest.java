/*
 * Delivers the response body as a parsed JSONObject through result, with no field checks, so an
 * empty object {} still counts as success.
 */
package app.api;

import com.pridera.tw.R;
import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ApiCallback;
import app.callback2.Listener;

public class JsonObjectRequest extends ApiCallback {
    public JsonObjectRequest(Context context, Listener callback) {
        super(context, callback, 312301);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // A body that is a JSON array or not JSON at all throws JSONException and yields code
            // 312302 with the api_error message.
            result = new JSONObject(response.body().string());
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312302);
            message = context.getString(R.string.api_error);
        } finally {
            if (response != null) response.body().close();
            notifyCallback();
        }
    }
}
