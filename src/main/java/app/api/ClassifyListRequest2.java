/*
 * Parses an OkHttp response body as a JSON array into CouponInfo items, accepting either objects
 * or plain values in each slot. A network failure and an empty array both report code 311803. A
 * body that is not a JSON array reports 311802 with the format-error message. The body is closed
 * and notifyCallback runs from finally.
 */
package app.api;

import com.pridera.tw.R;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ApiCallback;
import app.callback2.Listener;
import coupon.CouponInfo;

/**
 * Turns a bare JSON array into CouponInfo items, with id holding the id and label the name.
 */
public class ClassifyListRequest2 extends ApiCallback {
    public ClassifyListRequest2(Context context, Listener listener) {
        super(context, listener, 311801);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Only the code is set on network failure, with no message, before notifying.
        code = String.valueOf(311803);
        notifyCallback();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray jsonArray = new JSONArray(response.body().string());
            if (jsonArray.length() > 0) {
                List<CouponInfo> resultList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    CouponInfo couponInfo = new CouponInfo();
                    // The per-item try keeps one odd entry from sinking the list. An object
                    // lacking an integer id or a classifyName, or any non-object element, falls
                    // through to the catch.
                    try {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        couponInfo.id = itemObject.getInt("id");
                        // get().toString() accepts any value type, so a numeric classifyName
                        // becomes its decimal text.
                        couponInfo.label = itemObject.get("classifyName").toString();
                    } catch (JSONException ex) {
                        // plain entries carry only the name
                        couponInfo.id = 0;
                        // If getInt succeeded and classifyName then failed, the id assigned above
                        // is reset to 0 here. A plain string element "Food" yields id 0 and label
                        // "Food".
                        couponInfo.label = jsonArray.get(i).toString();
                    }
                    resultList.add(couponInfo);
                }
                result = resultList;
                success = true;

            } else {
                // This is the same code that onFailure uses, so an empty array and a network
                // failure report identically.
                code = String.valueOf(311803);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311802);
            message = context.getString(R.string.message_error_format);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
