/*
 * Contract for sending a JSON outcome payload along with a response handler.
 */
package outcomes;

import com.onesignal.k1_2;

import org.json.JSONObject;

public interface OutcomeRequest {
    void send(JSONObject jsonObject, k1_2 responseHandler);
}
