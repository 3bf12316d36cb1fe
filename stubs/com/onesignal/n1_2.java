/*
 * Stand-in for the OneSignal SDK's session store (not served), under the name outcomes/* uses; it is only
 * passed on to the outcome settings.
 */
package com.onesignal;

public interface n1_2 {
}
