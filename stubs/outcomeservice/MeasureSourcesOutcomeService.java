/*
 * Stand-in for the OneSignal SDK's outcome service on the "outcomes/measure_sources" endpoint (not served).
 */
package outcomeservice;

import com.onesignal.t0_2;

import outcomes.OutcomeRequest;
import outcomes.OutcomeSettings;

public class MeasureSourcesOutcomeService extends OutcomeService {
    public MeasureSourcesOutcomeService(t0_2 logger, OutcomeSettings settings, OutcomeRequest request) {
    }
}
