package outcomes;

import L2.k_2;

import com.onesignal.Q0_2;
import com.onesignal.i1_2;
import com.onesignal.n1_2;
import com.onesignal.t0_2;

public final class OutcomeServiceSelector {
    public OutcomeServiceSelector(t0_2 logger, i1_2 apiClient, n1_2 sessionInfo, Q0_2 outcomeConfig) {
        k_2.e(logger, "logger");
        k_2.e(apiClient, "apiClient");
        this.logger = logger;
        this.apiClient = apiClient;
        k_2.b(sessionInfo);
        k_2.b(outcomeConfig);
        this.settings = new OutcomeSettings(logger, sessionInfo, outcomeConfig);
    }

    private outcomeservice.OutcomeService current;
    private final t0_2 logger;
    private final i1_2 apiClient;
    private final OutcomeSettings settings;

    /**
     * The measure-sources setting picks the sources endpoint; otherwise the plain measure endpoint
     * is used.
     */
    private final PromoFragment createService() {
        if (this.settings.usesMeasureSources()) {
            return new CouponItem(this.logger, this.settings, new OutcomeMeasureSourcesRequest(this.apiClient));
        } else {
            return new AppUtils(this.logger, this.settings, new OutcomeMeasureRequest(this.apiClient));
        }
    }

    /**
     * The current service is reused only when its type matches the setting. After the setting
     * changes, a new service of the other kind is built.
     */
    private final outcomeservice.OutcomeService getCachedService() {
        if ((!this.settings.usesMeasureSources()) && (current instanceof AppUtils)) {
            outcomeservice.OutcomeService service = this.current;
            k_2.b(service);
            return service;
        } else if ((this.settings.usesMeasureSources()) && (current instanceof CouponItem)) {
            outcomeservice.OutcomeService service = current;
            k_2.b(service);
            return service;
        } else {
            return createService();
        }
    }

    /**
     * With no current service, a new one is built each call.
     */
    public final outcomeservice.OutcomeService getService() {
        if (current != null) {
            return getCachedService();
        }
        return createService();
    }
}
