/*
 * Fills a CardInfo object supplied earlier through getExtra with the Result, Card_No and QR_Code
 * fields of the parsed JSON reply and publishes that same object as the result. The extra must
 * already be a CardInfo. A missing field leaves success unset without a code, and notifyCallback
 * still runs from the finally block.
 */
package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.registration.CardInfo;

public class CardQrRequest extends ActivityCallback {

    private final String resultKey = "Result";
    private final String cardNoKey = "Card_No";
    private final String qrCodeKey = "QR_Code";

    public CardQrRequest(Activity activity, Listener listener) {
        super(activity, listener, 210301);
    }

    @Override
    public void onObjectResult(JSONObject object) {
        try {
            // Result is read first, so a reply without it throws before the extra is touched.
            int result = object.getInt(resultKey);

            CardInfo item = (CardInfo) getExtra();
            item.result = result;
            item.cardNo = object.getString(cardNoKey);
            item.qrCode = object.getString(qrCodeKey);
            this.result = item;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            notifyCallback();
        }
    }
}
