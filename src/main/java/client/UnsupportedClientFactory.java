/*
 * Client builder whose buildClient never returns. Throwing null raises a NullPointerException on
 * every call, so no client can be built through it.
 */
package client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;

final class UnsupportedClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object microClientOption,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        throw null;
    }
}
