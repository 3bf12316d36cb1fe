/*
 * Builds a PointListResult from a parsed JSON reply: account totals go into an AccountInfo, and
 * each PurchaseRecord element becomes a PointItem formatted for display. AccountInfo fields are
 * reused, with POINT stored in phone and CLEAR_POINT in email. Scalar fields are optional and
 * become null when UiUtils.hasValue rejects them, but the PurchaseRecord array is required.
 * Without it, the JSONException path sets code 210502 with the rtk400 message.
 */
package app.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.registration.AccountInfo;
import app.ui2.UiUtils;
import pointlist.PointItem;
import pointlist.PointListResult;

public class PurchaseHistoryRequest extends ActivityCallback {

    private final String memberKey = "Member";
    private final String nameKey = "Name";
    private final String pointKey = "POINT"; //POINT
    private final String clearPointKey = "CLEAR_POINT"; //CLEAR_POINT
    private final String purchaseRecordKey = "PurchaseRecord";
    private final String dtimeKey = "DTIME";
    private final String shopKey = "SHOP";
    private final String amtKey = "Amt";
    private final String pointItemKey = "Point";
    private final String ecashAmtKey = "ECASHAMT";

    public PurchaseHistoryRequest(Activity activity, Listener listener) {
        super(activity, listener, 210501);
    }

    @Override
    public void onObjectResult(JSONObject object) {
        try {
            PointListResult resultObject = new PointListResult();

            AccountInfo pointInfo = new AccountInfo();
            pointInfo.name = UiUtils.hasValue(object, nameKey) ? object.getString(nameKey) : null;
            pointInfo.phone = UiUtils.hasValue(object, pointKey) ? object.getString(pointKey) : null;
            pointInfo.email = UiUtils.hasValue(object, clearPointKey) ? object.getString(clearPointKey) : null;
            resultObject.pointInfo = pointInfo;

            ArrayList<PointItem> itemList = new ArrayList<>();
            // getJSONArray throws when PurchaseRecord is absent, so such a reply fails as a whole
            // even though the totals above parsed.
            JSONArray array = object.getJSONArray(purchaseRecordKey);
            for (int i=0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                PointItem item = new PointItem();
                item.title = UiUtils.hasValue(itemObject, dtimeKey) ? itemObject.getString(dtimeKey) : null;
                item.subtitle = UiUtils.hasValue(itemObject, shopKey) ? itemObject.getString(shopKey) : null;
                String amt = UiUtils.hasValue(itemObject, amtKey) ? itemObject.getString(amtKey) : null;
                String point = UiUtils.hasValue(itemObject, pointItemKey) ? itemObject.getString(pointItemKey) : null;
                // body is HTML markup: the amount in black followed by a slash, then the points in
                // orange. For Amt 120 and Point 12 it is <font color=#000000>120/</font><font
                // color=#ff671b>12</font>; a missing value prints as null.
                item.body = String.format("%s%s", String.format("<font color=#000000>%s/</font>", amt), String.format("<font color=#ff671b>%s</font>", point));
                item.footer = UiUtils.hasValue(itemObject, ecashAmtKey) ? itemObject.getString(ecashAmtKey) : null;
                // An ECASHAMT of exactly "0" becomes empty, and any other value gets a leading
                // minus, so 50 shows as -50; a missing value stays null.
                if (item.footer != null) {
                    if (item.footer.equals("0")) {
                        item.footer = "";
                    } else {
                        item.footer = String.format("-%s", item.footer);
                    }
                }
                itemList.add(item);
            }

            resultObject.items = itemList;
            result = resultObject;
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
            code = String.valueOf(210502);
            message = activity.getString(R.string.rtk400);
        } finally {
            notifyCallback();
        }
    }
}
