package outcomes;

import L2.k_2;

import com.onesignal.i1_2;
import com.onesignal.k1_2;

import org.json.JSONObject;

public final class OutcomeMeasureRequest extends OutcomeRequestBase {

    public OutcomeMeasureRequest(i1_2 client) {
        super(client);
        k_2.e(client, "client");
    }

    @Override
    public void send(JSONObject jsonObject, k1_2 responseHandler) {
        k_2.e(jsonObject, "jsonObject");
        k_2.e(responseHandler, "responseHandler");
        // Used by the selector when the settings do not use measure sources.
        getClient().a("outcomes/measure", jsonObject, responseHandler);
    }
}
