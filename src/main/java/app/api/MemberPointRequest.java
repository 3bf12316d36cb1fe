/*
 * Reads a member's name and two point balances from a parsed JSON object into an AccountInfo
 * result, but only when the Member flag is true. The account fields are reused: Point goes into
 * phone and Clear_Point into email. A false Member only logs a line and leaves success unset. A
 * missing field likewise leaves success unset, without a code.
 */
package app.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.registration.AccountInfo;
import app.util.AppLogger;

/*
{
  "Member": true,
  "Name": "string",
  "Point": "string",
  "Clear_Point": "string"
}
 */
public class MemberPointRequest extends ActivityCallback {

    private final String memberKey = "Member";
    private final String nameKey = "Name";
    private final String pointKey = "Point";
    private final String clearPointKey = "Clear_Point";

    public MemberPointRequest(Activity activity, Listener listener) {
        super(activity, listener, 210401);
    }

    @Override
    public void onObjectResult(JSONObject object) {
        try {
            if (object.getBoolean(memberKey)){
                //Member=true 回傳使用者姓名、點數、待清點數
                AccountInfo pointInfo = new AccountInfo();
                pointInfo.name = object.getString(nameKey);
                pointInfo.phone = object.getString(pointKey);
                pointInfo.email = object.getString(clearPointKey);
                result = pointInfo;
                success = true;
            } else {
                // No code or message is set for a non-member.
                AppLogger.log("ExampleMall point request not member");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            notifyCallback();
        }
    }
}
