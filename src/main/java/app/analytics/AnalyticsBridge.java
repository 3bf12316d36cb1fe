package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.d1_2;

/**
 * Forwards every call to the wrapped measurement object and passes the arguments on unchanged.
 */
public class AnalyticsBridge {

    private final d1_2 measurement;

    public AnalyticsBridge(d1_2 measurement) {
        this.measurement = measurement;
    }

    public void logEvent(String origin, String name, Bundle params) {
        measurement.z(origin, name, params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is always true here.
        measurement.t(origin, name, value, true);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        measurement.u(enabled);
    }
}
