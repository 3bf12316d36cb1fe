/*
 * Completes the CardInfo from getExtra() with an ID number, card number and QR code when the
 * parsed JSON object's "Member" flag is true, and reports the outcome through notifyCallback().
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.registration.CardInfo;

public class MemberIdRequest extends ActivityCallback {
    private final String memberKey = "Member";
    private final String idnoKey = "Idno";
    private final String cardNoKey = "Card_No";
    private final String qrCodeKey = "QR_Code";

    public MemberIdRequest(Activity activity, Listener callback) {
        super(activity, callback, 210901);
    }

    @Override
    public void onObjectResult(JSONObject jsonObject) {
        try {
            // False leads to code 210903 and the is_not_a_member text; a missing flag or any
            // missing field leads to 210902.
            if (jsonObject.getBoolean(memberKey)) {
                // getExtra() must hold a CardInfo, otherwise the cast throws; fields other than
                // idNo, cardNo and qrCode are left untouched.
                CardInfo cardInfo = (CardInfo) getExtra();
                cardInfo.idNo = jsonObject.getString(idnoKey);
                cardInfo.cardNo = jsonObject.getString(cardNoKey);
                cardInfo.qrCode = jsonObject.getString(qrCodeKey);
                result = cardInfo;
                success = true;
            } else {
                code = String.valueOf(210903);
                message = activity.getString(R.string.is_not_a_member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(210902);
            message = activity.getString(R.string.api_error);
        } finally {
            notifyCallback();
        }
    }
}
