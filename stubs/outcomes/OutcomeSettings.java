/*
 * Stand-in for the OneSignal SDK's outcome settings (not served), as OutcomeServiceSelector uses them:
 * the measure-sources choice read from the outcome configuration.
 */
package outcomes;

import com.onesignal.Q0_2;
import com.onesignal.n1_2;
import com.onesignal.t0_2;

public class OutcomeSettings {
    private final Q0_2 outcomeConfig;

    public OutcomeSettings(t0_2 logger, n1_2 sessionInfo, Q0_2 outcomeConfig) {
        this.outcomeConfig = outcomeConfig;
    }

    public boolean usesMeasureSources() {
        return outcomeConfig.usesMeasureSources();
    }
}
