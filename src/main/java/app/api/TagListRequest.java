/*
 * Builds a list of TabInfo tabs from a JSON array of strings, marking each tab's kind by a leading
 * "@". A network failure and an empty array both end as code 310703, and malformed JSON ends as
 * 310702 with the api_error text. Every path finishes with notifyCallback().
 */
package app.api;

import com.pridera.tw.R;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

import app.callback2.ApiCallback;
import app.callback2.Listener;
import dining.TabInfo;

public class TagListRequest extends ApiCallback {
    public TagListRequest(Context context, Listener callback) {
        super(context, callback, 310701);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        code = String.valueOf(310703);
        notifyCallback();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            JSONArray jsonArray = new JSONArray(response.body().string());
            if (jsonArray.length() > 0) {
                ArrayList<TabInfo> tabInfoList = new ArrayList<TabInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    TabInfo tabInfo = new TabInfo();
                    tabInfo.title = (String) jsonArray.get(i);
                    // a leading "@" marks the first kind of tag
                    if (tabInfo.title.startsWith("@")) {
                        tabInfo.kind = 0;
                        tabInfo.title = tabInfo.title.substring(1);
                    } else {
                        tabInfo.kind = 1;
                    }
                    tabInfoList.add(tabInfo);
                }
                result = tabInfoList;
                success = true;
            } else {
                code = String.valueOf(310703);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(310702);
            message = context.getString(R.string.api_error);
        } finally {
            if (response != null) response.body().close();
            notifyCallback();
        }
    }
}
