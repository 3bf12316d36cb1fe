/*
 * Parses a JSON array reply into a list of objects built by StoreParser.parseStore, one per
 * element, in order. A network failure and an empty array both report code 310903. A body that is
 * not an array, or an element that is not an object, reports 310902 with the rtk400 message.
 * Whatever parseStore returns is added without any check.
 */
package app.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ApiCallback;
import app.callback2.Listener;
import restaurant.json.StoreParser;

public class ObjectListRequest extends ApiCallback {

    public ObjectListRequest(Context context, Listener listener) {
        super(context, listener, 310901);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        code = String.valueOf(310903);
        notifyCallback();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray array = new JSONArray(response.body().string());
            if (array.length() > 0) {
                List<Object> list = new ArrayList<>();
                for(int i = 0; i<array.length(); i++) {
                    // A single non-object element aborts the loop through JSONException, so no
                    // partial list is published.
                    JSONObject jsonObject = array.getJSONObject(i);
                    Object entry = StoreParser.parseStore(jsonObject);
                    list.add(entry);
                }
                result = list;
                success = true;
            } else {
                code = String.valueOf(310903);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310902);
            message = context.getString(R.string.rtk400);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
