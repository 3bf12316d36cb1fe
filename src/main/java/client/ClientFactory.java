/*
 * Builds the sign-in API client. buildClient casts the per-API option to AuthOptions and returns a
 * SignInClientImpl that takes its sign-in options from the client settings.
 */
package client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.signin.internal.SignInClientImpl;

final class ClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object microClientOption,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // A non-null option of another type fails here with ClassCastException. A null option
        // passes, and the cast value never reaches the client.
        AuthOptions authOptions = (AuthOptions) microClientOption;
        return new SignInClientImpl(context, looper, true, clientSettings, clientSettings.getSignInOptions(), connectionCallbacks, onConnectionFailedListener);
    }
}
