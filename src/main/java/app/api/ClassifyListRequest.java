/*
 * Converts a JSON array reply into a list of BookingEntry category entries, falling back per
 * element to a plain-text title when an element is not a complete object. A network failure in
 * onFailure and an empty array both report code 311703. Only a body that is not a JSON array
 * reaches code 311702 with the rtk400 message. Each path ends in exactly one notifyCallback call.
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
import app.booking.BookingEntry;
import app.callback2.ApiCallback;
import app.callback2.Listener;

public class ClassifyListRequest extends ApiCallback {

    public ClassifyListRequest(Context context, Listener listener) {
        super(context, listener, 311701);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        code = String.valueOf(311703);
        notifyCallback();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray array = new JSONArray(response.body().string());
            if (array.length() > 0) {
                List<BookingEntry> list = new ArrayList<>();
                for(int i = 0; i<array.length(); i++) {
                    // A fresh entry for each element keeps one element's fallback values from
                    // carrying over to the next.
                    BookingEntry entry = new BookingEntry();
                    // An element that is not an object, or that lacks id or classifyName, becomes
                    // an entry with categoryId 0 and the element's text as title. For example,
                    // ["A","B"] gives (0,"A") and (0,"B").
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        entry.categoryId = jsonObject.getInt("id");
                        // get(...).toString() accepts any JSON type, so a numeric classifyName
                        // such as 5 becomes the title "5".
                        entry.title = jsonObject.get("classifyName").toString();
                    } catch (JSONException jex) {
                        entry.categoryId = 0;
                        entry.title = array.get(i).toString();
                    }
                    list.add(entry);
                }
                result = list;
                success = true;
            } else {
                code = String.valueOf(311703);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311702);
            message = context.getString(R.string.rtk400);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
