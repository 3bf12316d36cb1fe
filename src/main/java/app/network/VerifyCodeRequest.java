/*
 * Builds the signed POST that submits a verification code for a mobile number. The JSON body holds
 * code, mobile, date and an auth_code.
 */
package app.network;

import app.callback2.ApiCallback;
import app.ui2.CryptoUtil;
import app.ui2.UiUtils;
import network.BaseApiRequest;
import network.RequestUrl;

import android.content.Context;
import android.util.Log;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeRequest extends BaseApiRequest {

	private VerifyCodeRequest(RequestUrl requestUrl, HttpMethod httpMethod, String POSTBody,
			Callback callback) {
		// Receives 15 and then applyTimeout sets 30, the same pattern as MetroApiRequest.
		super(requestUrl, POSTBody, httpMethod, callback, 15);
		applyTimeout();
	}
	public static VerifyCodeRequest sendVerifyCode(Context context, ApiCallback callback,String code, String mobile) {
		RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/verify");
		JSONObject postJSONObject = new JSONObject();
			try {
				String date = CryptoUtil.formatDate(UiUtils.getCurrentDate());
				// Fields are joined in the order code, date, mobile before signing, and the same
				// date string is also placed in the body.
				String messageBeforeHash = String.format("code=%s&date=%s&mobile=%s", code, date, mobile);
				String authCode = CryptoUtil.sign("<HMAC_KEY>",
						messageBeforeHash);
				postJSONObject.put("code", code);
				postJSONObject.put("mobile", mobile);
				postJSONObject.put("date", date);
				postJSONObject.put("auth_code", authCode);
				Log.e("getVerifyCodeRequest" , requestUrl.get());
				Log.e("getVerifyCodeRequest" , date);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		// Failures above are only printed, so the object may be partial or empty, and it is still
		// sent as the body.
		return new VerifyCodeRequest(requestUrl, HttpMethod.POST, postJSONObject.toString(), callback);
	}
	private void applyTimeout() {
		super.setTimeout(30);
	}
}
