/*
 * Stand-in for the OneSignal SDK's outcome configuration (not served), under the name outcomes/* uses:
 * whether outcomes go to the measure-sources endpoint.
 */
package com.onesignal;

public interface Q0_2 {
    boolean usesMeasureSources();
}
