/*
 * Sends an outcome payload by passing it, with the path "outcomes/measure_sources" and the
 * caller's response handler, to the client held by OutcomeRequestBase.
 */
package outcomes;

import kotlin.jvm.internal.Intrinsics;

import com.onesignal.i1_2;
import com.onesignal.k1_2;

import org.json.JSONObject;

public final class OutcomeMeasureSourcesRequest extends OutcomeRequestBase {
    public OutcomeMeasureSourcesRequest(i1_2 client) {
        super(client);
        Intrinsics.checkNotNullParameter(client, "client");
    }

    @Override
    public void send(JSONObject jsonObject, k1_2 responseHandler) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullParameter(responseHandler, "responseHandler");
        // Both arguments are checked first, so a null payload or handler throws before the client
        // is used.
        getClient().a("outcomes/measure_sources", jsonObject, responseHandler);
    }
}
