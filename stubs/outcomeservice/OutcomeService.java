/*
 * Stand-in for the OneSignal SDK's outcome service (not served), as OutcomeServiceSelector hands it out:
 * it sends outcome events through its request.
 */
package outcomeservice;

import com.onesignal.k1_2;
import com.onesignal.t0_2;

import org.json.JSONObject;

import outcomes.OutcomeRequest;
import outcomes.OutcomeSettings;

public abstract class OutcomeService {
    protected final t0_2 logger;
    protected final OutcomeSettings settings;
    protected final OutcomeRequest request;

    protected OutcomeService(t0_2 logger, OutcomeSettings settings, OutcomeRequest request) {
        this.logger = logger;
        this.settings = settings;
        this.request = request;
    }

    public void send(JSONObject jsonObject, k1_2 responseHandler) {
        request.send(jsonObject, responseHandler);
    }
}
