/*
 * OkHttp Callback that reports a call's outcome to a Listener and then to the BaseApiRequest set
 * through setRequest. The constructor fills code with the given status number and message with the
 * generic unknown-error text, so onFailure, which leaves success false, sends those values to
 * onError. notifyCallback ends by calling release, which drops context and callback.
 */
package app.callback2;

import android.content.Context;

import network.BaseApiRequest;
import network.NetworkStrings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ApiCallback implements Callback {

    protected boolean success = false;
    protected String code = null;
    protected String message = null;

    protected Object result = null;
    protected Object extra = null;

    protected Context context;
    protected Listener callback;
    protected BaseApiRequest request;

    public ApiCallback(Context context, Listener callback, int statusCode) {
        this.context = context;
        this.callback = callback;
        setStatus(statusCode);
    }

    private void setStatus(int statusCode) {
        this.code = String.valueOf(statusCode);
        // The string is read during construction, so context must be non-null here even though
        // release clears it later.
        this.message = context.getString(NetworkStrings.unknownErrorMessage);
    }

    private void release() {
        this.context = null;
        this.callback = null;
    }

    public void notifyCallback() {
        if (this.callback != null) {
            if (success) {
                callback.onSuccess(this.result);
            } else {
                Listener.Payload payload = new Listener.Payload();
                payload.code = this.code;
                payload.message = this.message;
                this.callback.onError(payload, this.result);
            }
        }

        if (this.request != null) {
            this.request.onCallbackFinished(this.request, success);
        }

        // After release, callback is null, so a later notifyCallback skips the listener but still
        // informs the request.
        release();
    }

    public Object getExtra() {
        return this.extra;
    }

    public void setRequest(BaseApiRequest request) {
        this.request = request;
    }

    public void setExtra(Object object) {
        this.extra = object;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        notifyCallback();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {}
}
