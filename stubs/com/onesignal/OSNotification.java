/*
 * Stand-in for the OneSignal SDK's notification (not served): its id and the extra data sent with it.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final String notificationId;
    private final JSONObject additionalData;

    public OSNotification(String notificationId, JSONObject additionalData) {
        this.notificationId = notificationId;
        this.additionalData = additionalData;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
