package client;

import com.google.android.gms.common.api.Api;

import common.ConnectionCallbacks;

import signin.SignInCallbacks;

/**
 * Api.Client with explicit connect, disconnect and sign-in callback hooks.
 */
public interface RemoteClient extends Api.Client {
    void connectNow();

    void disconnectNow();

    void notifyConnectionResult(ConnectionCallbacks callbacks, boolean isInBackground);

    void setSignInCallbacks(SignInCallbacks callbacks);
}
