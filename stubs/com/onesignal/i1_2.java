/*
 * Stand-in for the OneSignal SDK's API client (not served), under the name outcomes/* uses: a(path, json,
 * handler) posts json to the SDK's API path. No implementation ships: the app reaches no push server.
 */
package com.onesignal;

import org.json.JSONObject;

public interface i1_2 {
    void a(String path, JSONObject jsonBody, k1_2 responseHandler);
}
