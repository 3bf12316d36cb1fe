/*
 * Moves OkHttp's background results onto the UI thread. A failure becomes a FailureRunnable; a
 * reply has its body read here, whatever the HTTP status, and becomes a ResponseRunnable. The
 * password is kept so that a retry can resend it.
 */
package app.award;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class CollectCallback implements Callback{
    final CollectAwardFragment fragment;
    final String password;

    CollectCallback(CollectAwardFragment fragment_, String password_){
        fragment = fragment_;
        password = password_;
    }
    public void onFailure(Call call, IOException e){
        Runnable runnable = new FailureRunnable(this);
        fragment.getActivity().runOnUiThread(runnable);
    }
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        Runnable runnable = new ResponseRunnable(this, json);
        fragment.getActivity().runOnUiThread(runnable);
    }
}
