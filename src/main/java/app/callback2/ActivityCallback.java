/*
 * Collects the outcome of an API call and reports it to a Listener. succeed stores a string or
 * array result and marks success, while cancel and finish report whatever state is already set.
 * Until a result arrives, code holds the status number passed to the constructor and message holds
 * the generic unknown-error text, so a report without success goes to onError with those values.
 * After the listener, the request, if one is set, is told whether the call succeeded.
 */
package app.callback2;

import android.app.Activity;

import network.BaseApiRequest;
import network.NetworkStrings;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCallback extends CallbackBase {

    protected boolean success = false;
    protected String code = null;
    protected String message = null;

    protected Object result = null;
    protected Object extra = null;

    protected Activity activity;
    protected Listener callback;
    protected BaseApiRequest request;

    public ActivityCallback(Activity activity, Listener callback, int statusCode) {
        this.activity = activity;
        this.callback = callback;
        setStatus(statusCode);
    }

    private void setStatus(int statusCode) {
        this.code = String.valueOf(statusCode);
        // The activity must be non-null here, since the message is read from its resources during
        // construction.
        this.message = activity.getString(NetworkStrings.unknownErrorMessage);
    }

    // Invoked when api executes successfully.
    private void succeed(Object result) {
        this.result = result;
        this.success = true;
        notifyCallback();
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
    }

    public Object getExtra() {
        return this.extra;
    }

    /**
     * Reports through the same path as finish; with success still false this calls onError with
     * the default code and message.
     */
    public void cancel() {
        notifyCallback();
    }

    public void onStringResult(String result) {
        succeed(result);
    }

    public void onArrayResult(JSONArray result) {
        succeed(result);
    }

    public void onObjectResult(JSONObject result) {
        throw new NullPointerException();
    }

    public void finish() {
        notifyCallback();
    }

    public void setExtra(Object object) {
        this.extra = object;
    }
}
