/*
 * Fills member card details into a CardInfo taken from getExtra() when the parsed JSON object says
 * the user is a member, then reports through the ActivityCallback fields and notifyCallback().
 */
package app.api;

import com.pridera.tw.R;
import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.registration.CardInfo;

public class MemberCardRequest extends ActivityCallback {
    private final String memberKey = "Member";
    private final String mobileKey = "Mobile";
    private final String cardNoKey = "Card_No";
    private final String qrCodeKey = "QR_Code";

    public MemberCardRequest(Activity activity, Listener callback) {
        super(activity, callback, 210101);
    }

    @Override
    public void onObjectResult(JSONObject jsonObject) {
        try {
            // A missing "Member" key throws JSONException and gives code 210102; false gives code
            // 210103 with the is_not_a_member text.
            if (jsonObject.getBoolean(memberKey)) {
                // The extra must be a CardInfo or the cast throws; only mobile, cardNo and qrCode
                // are written, and other fields keep their values.
                CardInfo cardInfo = (CardInfo) getExtra();
                cardInfo.mobile = jsonObject.getString(mobileKey);
                cardInfo.cardNo = jsonObject.getString(cardNoKey);
                cardInfo.qrCode = jsonObject.getString(qrCodeKey);
                result = cardInfo;
                success = true;
            } else {
                code = String.valueOf(210103);
                message = activity.getString(R.string.is_not_a_member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(210102);
            message = activity.getString(R.string.api_error);
        } finally {
            notifyCallback();
        }
    }
}
