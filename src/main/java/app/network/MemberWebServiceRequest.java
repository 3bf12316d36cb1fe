/*
 * Builds SOAP requests to one member web service, with one static factory per remote operation.
 * Each factory first calls buildBaseParams for a fresh time-based EncryptionStr and TimeStamp
 * pair. It then inserts its own parameters ahead of those two and hands the list and operation
 * name to the private constructor, which fixes the service URL and namespace and sets the timeout.
 * Parameter order follows the insert calls: inserts at indices 0, 1, 2 keep the written order,
 * while repeated inserts at 0 reverse it.
 */
package app.network;

import app.callback2.ActivityCallback;
import app.deeplink.HomeFragment2;
import app.ui2.CryptoUtil;
import network.BaseSoapRequest;
import network.SoapParam;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MemberWebServiceRequest extends BaseSoapRequest {

    /**
     * The endpoint and namespace that every factory reaches through the shorter constructor.
     */
    private static final String URL_BASE = "https://www.mall.example/metrowebsrv/metroapp.asmx?wsdl";
    private static final String NAMESPACE = "http://tempuri.org/";

    private MemberWebServiceRequest(Context context, String URL, ArrayList<SoapParam> params, String namespace,
                                    String methodName, ActivityCallback callback) {
        super(context, URL, params, namespace, methodName, callback);
        // Applied after the base constructor, so every request built here ends up with a timeout
        // value of 300000.
        super.setTimeout(300000);
        // Logs the operation name at error level for each request created.
        Log.e("Request", methodName);
    }

    private MemberWebServiceRequest(Context context, ArrayList<SoapParam> params, String methodName,
                                    ActivityCallback callback) {
        // Every factory uses this form, so the URL and namespace are the same for every operation.
        this(context, URL_BASE, params, NAMESPACE, methodName, callback);
    }

    public static MemberWebServiceRequest checkPromotionNo(Context context, ActivityCallback callback, String IDNO, String PromoType, String PromoNo) {
        ArrayList<SoapParam> params = buildBaseParams();
        // Inserts at 0, 1 and 2 keep the written order: IDNO, PromoType, PromoNo, EncryptionStr,
        // TimeStamp.
        params.add(0, new SoapParam("IDNO", IDNO));
        params.add(1, new SoapParam("PromoType", PromoType));
        params.add(2, new SoapParam("PromoNo", PromoNo));

        // The operation name given here is passed as the SOAP method name for the call.
        return new MemberWebServiceRequest(context, params, "checkPromotionNoJSON", callback);
    }

    //信用卡送點兌點
    public static MemberWebServiceRequest regisCreditCardGift(Context context, ActivityCallback callback, String MB_ID, String BANK_NO, String CREDIT_CARD_NO) {
        // W_DATE comes from its own clock read, separate from the TimeStamp in the base
        // parameters.
        String W_DATE = formatDate("yyyyMMdd");
        ArrayList<SoapParam> params = buildBaseParams();
        // Each insert at 0 pushes the earlier ones back, so the final order is CREDIT_CARD_NO,
        // BANK_NO, W_DATE, MB_ID, EncryptionStr, TimeStamp.
        params.add(0, new SoapParam("MB_ID", MB_ID));
        params.add(0, new SoapParam("W_DATE", W_DATE));
        params.add(0, new SoapParam("BANK_NO", BANK_NO));
        params.add(0, new SoapParam("CREDIT_CARD_NO", CREDIT_CARD_NO));
        Log.e("MB_ID", MB_ID);
        Log.e("W_DATE", W_DATE);
        Log.e("BANK_NO", BANK_NO);
        return new MemberWebServiceRequest(context, params, "regisCreditCardGiftJSON", callback);
    }

    public static MemberWebServiceRequest setServerMemberAppVersion(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));
        params.add(1, new SoapParam("OS_SYSTEM", "Android"));
        params.add(2, new SoapParam("OS_VERSION", "Android " + Build.VERSION.RELEASE));
        // Reads the static HomeFragment2.appVersion at call time, so whatever value it holds when
        // this factory runs is the one sent.
        params.add(3, new SoapParam("APP_VERSION", HomeFragment2.appVersion));

        return new MemberWebServiceRequest(context, params, "setServerMemberAPPVersionJSON", callback);
    }
    public static MemberWebServiceRequest addChaPiPoint(Context context, ActivityCallback callback, String IDNO, String OU_NO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));
        params.add(1, new SoapParam("OU_NO", OU_NO));

        return new MemberWebServiceRequest(context, params, "addChaPiPointSON", callback);
    }
    public static MemberWebServiceRequest checkEcashIsAddAmt(Context context, ActivityCallback callback, String IDNO,String OldEcashPloyNo) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));
        // checkEcashIsAddAmt and countEcashAddAmt send identical parameters and differ only in the
        // operation name.
        params.add(1, new SoapParam("OldEcashPloyNo", OldEcashPloyNo));

        return new MemberWebServiceRequest(context, params, "checkEcashIsAddAmtJSON", callback);
    }
    public static MemberWebServiceRequest countEcashAddAmt(Context context, ActivityCallback callback, String IDNO,String OldEcashPloyNo) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));
        params.add(1, new SoapParam("OldEcashPloyNo", OldEcashPloyNo));

        return new MemberWebServiceRequest(context, params, "countEcashAddAmtJSON", callback);
    }
    public static MemberWebServiceRequest getLuckyWheelRule(Context context, ActivityCallback callback, String IDNO, String PLOY_NO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));
        params.add(1, new SoapParam("PLOY_NO", PLOY_NO));

        return new MemberWebServiceRequest(context, params, "getAPPLuckyWheelRuleJSON", callback);
    }


    // 每個請求都帶上的驗證字串與時間戳記
    private static ArrayList<SoapParam> buildBaseParams() {
        // Each call builds a new list, so every request carries its own timestamp and factories
        // can insert into it without affecting other requests.
        ArrayList<SoapParam> params = new ArrayList<>();
        String timestamp = currentTimestamp();
        // The key joins a fixed prefix, the digest of a fixed secret and the timestamp. Digesting
        // and encoding that key gives EncryptionStr, and the same timestamp string is sent beside
        // it as TimeStamp, so the two always match.
        String key ="<SALT_PREFIX>" + CryptoUtil.digest("<SALT_SECRET>")+ timestamp;
        String encryptedTimestamp = CryptoUtil.encode(CryptoUtil.digest(key));

        params.add(new SoapParam("EncryptionStr", encryptedTimestamp));
        params.add(new SoapParam("TimeStamp", timestamp));
        // Every request also logs its timestamp at error level.
        Log.e("timestamp", timestamp);
        return params;
    }
    public static MemberWebServiceRequest checkCanUseEcashList(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));

        return new MemberWebServiceRequest(context, params, "checkCanUseEcashListJSON", callback);
    }

    public static MemberWebServiceRequest checkChaPiMemberId(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));

        return new MemberWebServiceRequest(context, params, "checkChaPiMemberIDJSON", callback);
    }

    public static MemberWebServiceRequest getCreditCardDetail(Context context, ActivityCallback callback, String MB_ID) {
        String W_DATE = formatDate("yyyyMMdd");
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("MB_ID", MB_ID));
        // After both inserts at 0 the order is W_DATE, MB_ID, then the base pair.
        params.add(0, new SoapParam("W_DATE", W_DATE));

        return new MemberWebServiceRequest(context, params, "getCreditCardDetailJSON", callback);
    }

    public static MemberWebServiceRequest getCreditCardCanGet(Context context, ActivityCallback callback, String MB_ID, String BANK_NO, String CREDIT_CARD_NO) {
        String W_DATE = formatDate("yyyyMMdd");
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("MB_ID", MB_ID));
        params.add(0, new SoapParam("W_DATE", W_DATE));
        // Same reversed layout as regisCreditCardGift: CREDIT_CARD_NO, BANK_NO, W_DATE, MB_ID,
        // EncryptionStr, TimeStamp.
        params.add(0, new SoapParam("BANK_NO", BANK_NO));
        params.add(0, new SoapParam("CREDIT_CARD_NO", CREDIT_CARD_NO));

        return new MemberWebServiceRequest(context, params, "getCreditCardCanGetJSON", callback);
    }

    private static String currentTimestamp() {
        // Resolution is one second, so two requests built in the same second share one TimeStamp
        // and one EncryptionStr.
        return formatDate("yyyyMMddHHmmss");
    }

    public static MemberWebServiceRequest checkChaPiMember(Context context, ActivityCallback callback, String IDNO, String BIRTHDAY) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));
        // Birthday is sent exactly as given; no format is enforced here.
        params.add(1, new SoapParam("Birthday", BIRTHDAY));

        return new MemberWebServiceRequest(context, params, "checkChaPiMemberJSON", callback);
    }

    public static MemberWebServiceRequest checkChaPiMemberByMobile(Context context, ActivityCallback callback, String MOBILE, String BIRTHDAY) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("Mobile", MOBILE));
        params.add(1, new SoapParam("Birthday", BIRTHDAY));

        return new MemberWebServiceRequest(context, params, "checkChaPiMemberByMobileJSON", callback);
    }

    public static MemberWebServiceRequest checkLoyaltyCardGetPoint(Context context, ActivityCallback callback, String MB_ID, String PLOY_NO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("MB_ID", MB_ID));
        // The second insert at 0 puts PLOY_NO ahead of MB_ID.
        params.add(0, new SoapParam("PLOY_NO", PLOY_NO));

        return new MemberWebServiceRequest(context, params, "checkLoyaltyCardGetPointJSON", callback);
    }

    public static MemberWebServiceRequest selectChaPiMemberData(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));

        return new MemberWebServiceRequest(context, params, "selectChaPiMemberDataJSON", callback);
    }

    public static MemberWebServiceRequest updateChaPiMemberData(Context context, ActivityCallback callback, String MemberData) {
        ArrayList<SoapParam> params = buildBaseParams();
        // MemberData is passed as one string that the caller has already built.
        params.add(0, new SoapParam("MemberData", MemberData));

        return new MemberWebServiceRequest(context, params, "updateChaPiMemberDataJSON", callback);
    }

    private static String formatDate(String pattern) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
        // threads. The default locale and time zone shape the output.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    public static MemberWebServiceRequest getPurchaseHistory(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));

        return new MemberWebServiceRequest(context, params, "getPurchaseHistoryJSON", callback);
    }

    public static MemberWebServiceRequest getChaPiPoint(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("IDNO", IDNO));

        return new MemberWebServiceRequest(context, params, "getChaPiPointJSON", callback);
    }

    public static MemberWebServiceRequest addChaPiMemberData(Context context, ActivityCallback callback, String MemberData) {
        ArrayList<SoapParam> params = buildBaseParams();
        params.add(0, new SoapParam("MemberData", MemberData));

        return new MemberWebServiceRequest(context, params, "addChaPiMemberDataJSON", callback);
    }

    public static MemberWebServiceRequest updateChaPiMemberAppStatus(Context context, ActivityCallback callback, String IDNO) {
        ArrayList<SoapParam> params = buildBaseParams();
        // Same single-id layout as the other IDNO-only calls: IDNO, EncryptionStr, TimeStamp.
        params.add(0, new SoapParam("IDNO", IDNO));

        return new MemberWebServiceRequest(context, params, "updateChaPiMemberAPPStatusJSON", callback);
    }
}
