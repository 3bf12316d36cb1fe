/*
 * Passes analytics events, user properties and the collection switch straight through to the
 * AppMeasurementSdk supplied at construction, adding no checks or state of its own.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class AnalyticsBridge {

    private final AppMeasurementSdk measurement;

    public AnalyticsBridge(AppMeasurementSdk measurement) {
        this.measurement = measurement;
    }

    public void logEvent(String origin, String name, Bundle params) {
        measurement.logEvent(origin, name, params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        measurement.setUserProperty(origin, name, value);
    }

    /**
     * Final, so subclasses cannot change how this switch maps onto setMeasurementEnabled.
     */
    public final void setDataCollectionEnabled(boolean enabled) {
        measurement.setMeasurementEnabled(enabled);
    }
}
