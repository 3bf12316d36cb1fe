/*
 * Reads an OkHttp response body as a JSON array and passes each object to
 * RestaurantParser.parseMeal, collecting whatever it returns into result. A network failure and an
 * empty array both set code 310803, and a JSON error sets 310802 with the format-error message.
 * The body is closed and notifyCallback is called in finally.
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
import restaurant.json.RestaurantParser;

public class ItemListRequest extends ApiCallback {
    public ItemListRequest(Context context, Listener listener) {
        super(context, listener, 310801);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // This matches the empty-array code below, and no message is set before notifying.
        code = String.valueOf(310803);
        notifyCallback();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray jsonArray = new JSONArray(response.body().string());
            if (jsonArray.length() > 0) {
                List<Object> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    // parseMeal receives null as its second argument. Its return value is added
                    // unchanged, so the list is typed as Object.
                    Object meal = RestaurantParser.parseMeal(itemObject, null);
                    resultList.add(meal);
                }
                result = resultList;
                success = true;

            } else {
                code = String.valueOf(310803);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310802);
            message = context.getString(R.string.message_error_format);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
