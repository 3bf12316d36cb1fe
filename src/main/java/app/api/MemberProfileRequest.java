/*
 * Maps a parsed member-profile JSON object onto a MemberData result and treats every field as
 * optional: each one is copied only when UiUtils.hasValue accepts it and is otherwise set to null.
 * The Address string is split at fixed character positions into district, subDistrict and the
 * remainder. Any exception during parsing, not just JSONException, sets code 210602 with the
 * rtk400 message, and notifyCallback runs from the finally block.
 */
package app.api;

import android.app.Activity;

import org.json.JSONObject;

import com.pridera.tw.R;
import app.callback2.ActivityCallback;
import app.callback2.Listener;
import app.registration.MemberData;
import app.ui2.UiUtils;

public class MemberProfileRequest extends ActivityCallback {

    private final String nameKey = "Name";
    private final String sexKey = "Sex";
    private final String birthdayKey = "Birthday";
    private final String idnoKey = "Idno";
    private final String mobileKey = "Mobile";
    private final String zipCodeKey = "Zip_Code";
    private final String addressKey = "Address";
    private final String plate1Key = "Plate1";
    private final String plate2Key = "Plate2";
    private final String plate3Key = "Plate3";
    private final String emailKey = "Email";
    private final String homeTelKey = "Home_Tel";
    private final String careerKey = "Career";

    public MemberProfileRequest(Activity activity, Listener listener) {
        super(activity, listener, 210601);
    }

    @Override
    public void onObjectResult(JSONObject object) {
        try {
            MemberData item = new MemberData();
            item.name = UiUtils.hasValue(object, nameKey) ? object.getString(nameKey) : null;
            item.idNo = UiUtils.hasValue(object, idnoKey) ? object.getString(idnoKey) : null;
            item.gender = UiUtils.hasValue(object, sexKey) ? object.getString(sexKey) : null;
            item.birthday = UiUtils.hasValue(object, birthdayKey) ? object.getString(birthdayKey) : null;
            item.mobile = UiUtils.hasValue(object, mobileKey) ? object.getString(mobileKey) : null;

            if (UiUtils.hasValue(object, addressKey)) {
                String address = object.getString(addressKey);
                // For "ABCDEFGHIJ" this gives "ABC", "DEF" and "GHIJ"; exactly six characters
                // gives an empty address. With fewer than six, none of the three fields is
                // assigned, so they keep MemberData's defaults.
                if (address.length() >= 6) {
                    item.district = address.substring(0, 3);
                    item.subDistrict = address.substring(3, 6);
                    item.address = address.substring(6);
                }
            }

            item.zipCode = UiUtils.hasValue(object, zipCodeKey) ? object.getString(zipCodeKey) : null;
            item.homeTel = UiUtils.hasValue(object, homeTelKey) ? object.getString(homeTelKey) : null;
            item.email = UiUtils.hasValue(object, emailKey) ? object.getString(emailKey) : null;
            item.plate1 = UiUtils.hasValue(object, plate1Key) ? object.getString(plate1Key) : null;
            item.plate2 = UiUtils.hasValue(object, plate2Key) ? object.getString(plate2Key) : null;
            item.plate3 = UiUtils.hasValue(object, plate3Key) ? object.getString(plate3Key) : null;
            item.career = UiUtils.hasValue(object, careerKey) ? object.getString(careerKey) : null;
            result = item;
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            code = String.valueOf(210602);
            message = activity.getString(R.string.rtk400);
        } finally {
            notifyCallback();
        }
    }
}
