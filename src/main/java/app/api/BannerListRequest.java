/*
 * Reads an OkHttp response body as a bare JSON array of banner objects and turns each element into
 * a BannerItem. A non-empty array becomes result with success set. An empty array sets code
 * 311603, and malformed JSON sets 311602 with the format-error message. The body is closed and
 * notifyCallback runs in finally on every path, including when reading the body throws
 * IOException.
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

import app.banner.BannerItem;
import app.callback2.ApiCallback;
import app.callback2.Listener;

public class BannerListRequest extends ApiCallback {
    /**
     * Key names read from each banner object inside onResponse.
     */
    private final String idKey = "id";
    private final String nameKey = "name";
    private final String imageKey = "imageSrc";
    private final String linkKey = "link";
    private final String activeTimeKey = "activeTime";
    private final String inactiveTimeKey = "inactiveTime";
    private final String startTimeKey = "startTime";
    private final String endTimeKey = "endTime";
    private final String infoKey = "info";

    public BannerListRequest(Context context, Listener listener) {
        super(context, listener, 311601);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // string() reads the entire body into memory. An IOException from it propagates out of
            // onResponse, but only after the finally block has closed the body and notified.
            JSONArray jsonArray = new JSONArray(response.body().string());
            if (jsonArray.length() > 0) {
                List<BannerItem> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);

                    BannerItem bannerItem = new BannerItem();
                    // Every key is read with getString and no hasValue guard. A single banner
                    // missing any of these seven keys therefore throws, and the whole list is
                    // dropped with code 311602.
                    bannerItem.id = itemObj.getString(idKey);
                    bannerItem.name = itemObj.getString(nameKey);
                    bannerItem.imageSrc = itemObj.getString(imageKey);
                    bannerItem.activeTime = itemObj.getString(activeTimeKey);
                    bannerItem.inactiveTime = itemObj.getString(inactiveTimeKey);
                    bannerItem.info = itemObj.getString(infoKey);
                    bannerItem.link = itemObj.getString(linkKey);
                    resultList.add(bannerItem);
                }
                result = resultList;
                success = true;

            } else {
                code = String.valueOf(311603);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(311602);
            message = context.getString(R.string.message_error_format);
        } finally {
            if (response != null) {
                response.body().close();
            }
            notifyCallback();
        }
    }
}
