/*
 * Chooses the outcome service to match the current settings. When the settings report
 * usesMeasureSources, it pairs MeasureSourcesOutcomeService with a measure_sources request;
 * otherwise it pairs MeasureOutcomeService with a measure request. Both services share the same
 * logger and API client.
 */
package outcomes;

import kotlin.jvm.internal.Intrinsics;

import com.onesignal.Q0_2;
import com.onesignal.i1_2;
import com.onesignal.n1_2;
import com.onesignal.t0_2;

public final class OutcomeServiceSelector {
    public OutcomeServiceSelector(t0_2 logger, i1_2 apiClient, n1_2 sessionInfo, Q0_2 outcomeConfig) {
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(apiClient, "apiClient");
        this.logger = logger;
        this.apiClient = apiClient;
        Intrinsics.checkNotNull(sessionInfo);
        Intrinsics.checkNotNull(outcomeConfig);
        // Settings are built once from the logger, session info and config, and every later
        // selection reads them.
        this.settings = new OutcomeSettings(logger, sessionInfo, outcomeConfig);
    }

    private outcomeservice.OutcomeService current;
    private final t0_2 logger;
    private final i1_2 apiClient;
    private final OutcomeSettings settings;

    private final outcomeservice.OutcomeService createService() {
        if (this.settings.usesMeasureSources()) {
            return new outcomeservice.MeasureSourcesOutcomeService(this.logger, this.settings, new OutcomeMeasureSourcesRequest(this.apiClient));
        } else {
            return new outcomeservice.MeasureOutcomeService(this.logger, this.settings, new OutcomeMeasureRequest(this.apiClient));
        }
    }

    private final outcomeservice.OutcomeService getCachedService() {
        // A held service is reused only while its type still matches the setting; if
        // usesMeasureSources changes, the mismatch falls through to a newly built service.
        if ((!this.settings.usesMeasureSources()) && (current instanceof outcomeservice.MeasureOutcomeService)) {
            outcomeservice.OutcomeService service = this.current;
            Intrinsics.checkNotNull(service);
            return service;
        } else if ((this.settings.usesMeasureSources()) && (current instanceof outcomeservice.MeasureSourcesOutcomeService)) {
            outcomeservice.OutcomeService service = current;
            Intrinsics.checkNotNull(service);
            return service;
        } else {
            return createService();
        }
    }

    /**
     * When current is null, each call builds a new service, so repeated calls return different
     * instances.
     */
    public final outcomeservice.OutcomeService getService() {
        if (current != null) {
            return getCachedService();
        }
        return createService();
    }
}
