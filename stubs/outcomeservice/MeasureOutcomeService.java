/*
 * Stand-in for the OneSignal SDK's outcome service on the "outcomes/measure" endpoint (not served).
 */
package outcomeservice;

import com.onesignal.t0_2;

import outcomes.OutcomeRequest;
import outcomes.OutcomeSettings;

public class MeasureOutcomeService extends OutcomeService {
    public MeasureOutcomeService(t0_2 logger, OutcomeSettings settings, OutcomeRequest request) {
    }
}
