/*
 * Treats any HTTP response body that parses as a JSON object as success, without reading its
 * fields or storing a result. A body that is not a JSON object sets code 312102 with the rtk400
 * message. The parsed object, the failure message and the end of handling are each logged at error
 * level under one tag. The finally block closes the body before notifying.
 */
package app.api;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ApiCallback;
import app.callback2.Listener;

public class VerifyCodeRequest extends ApiCallback {

    public VerifyCodeRequest(Activity activity, Listener listener) {
        super(activity, listener, 311001);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONObject object = new JSONObject(response.body().string());
            Log.e("getVerifyCodeRequest", object.toString());
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(312102);
            message = context.getString(R.string.rtk400);
            Log.e("getVerifyCodeRequest", message );
        } finally {
            Log.e("getVerifyCodeRequest", "end" );
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
