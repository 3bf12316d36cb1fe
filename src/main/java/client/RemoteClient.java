/*
 * Extends the API client contract with calls to connect, disconnect, report a connection result to
 * an account accessor, and register sign-in callbacks.
 */
package client;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.IAccountAccessor;

import com.google.android.gms.signin.internal.zad;

public interface RemoteClient extends Api.Client {
    void connectNow();

    void disconnectNow();

    void notifyConnectionResult(IAccountAccessor callbacks, boolean isInBackground);

    void setSignInCallbacks(zad callbacks);
}
