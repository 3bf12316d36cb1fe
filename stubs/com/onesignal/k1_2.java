/*
 * Stand-in for the OneSignal SDK's API response handler (not served), under the name outcomes/* uses;
 * it is only passed on to the API client.
 */
package com.onesignal;

public interface k1_2 {
}
