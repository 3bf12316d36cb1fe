/*
 * Stand-in for the OneSignal SDK's logger (not served), under the name outcomes/* uses; it is only passed on.
 */
package com.onesignal;

public interface t0_2 {
}
