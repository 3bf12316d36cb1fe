/*
 * Delivers the raw response body text as result, using whatever number the caller supplies to the
 * base constructor.
 */
package app.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import app.callback2.ApiCallback;
import app.callback2.Listener;

public class StringRequest extends ApiCallback {
    public StringRequest(Context context, Listener callback, int statusCode) {
        super(context, callback, statusCode);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // There is no catch here: an IOException while reading the body propagates after
            // finally closes it and notifies, without success being set.
            result = response.body().string();
            success = true;
        } finally {
            if (response != null) response.body().close();
            notifyCallback();
        }
    }
}
