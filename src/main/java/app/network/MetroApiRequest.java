/*
 * Builds HTTP requests against the app API whose base URL is in ApiConfig, with one static factory
 * per endpoint. Each factory forms a RequestUrl from that base and a path, optionally fills a
 * Bundle of form values, and passes the HTTP method and callback to the private constructor. GET
 * endpoints mostly pass null parameters and put any filter in the path's query string. POST
 * endpoints usually send the member id read from UserInfo.
 */
package app.network;

import app.api.FeaturedItemRequest;
import app.callback2.ApiCallback;
import app.user.UserInfo;
import network.BaseApiRequest;
import network.RequestUrl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import okhttp3.Callback;

public class MetroApiRequest extends BaseApiRequest {

    private MetroApiRequest(RequestUrl requestUrl, Bundle params, HttpMethod httpMethod,
                                Callback callback) {
        // The base constructor receives 15, and applyTimeout then calls setTimeout(30), so 30 is
        // the value set last.
        super(requestUrl, params, httpMethod, callback, 15);
        // Logs every request URL at error level.
        Log.e("RequestMW", requestUrl.get());
        applyTimeout();
    }
    public static MetroApiRequest getCommodityRecommendCategory(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/Commodity_recommend_category");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getPromotionItemList(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/getPromotionItemList");
        Bundle params = new Bundle();
        // Needs a stored member id, because a null from getIdNo would throw on toUpperCase before
        // any request exists. The id is upper-cased, so a12 becomes A12.
        params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());
        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }
    public static MetroApiRequest getRestaurant(Context context, ApiCallback callback,String RESTAURANT_CATEGORY_ID) {
        // The category is concatenated without encoding: 12 gives /restaurant?category=12, and
        // null gives category=null.
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/restaurant"+"?category="+RESTAURANT_CATEGORY_ID);
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }

    private void applyTimeout() {
        super.setTimeout(30);
    }

    public static MetroApiRequest getAd(Context context, ApiCallback callback) {
        // enable=true is fixed in the path, so only that filtered listing is requested.
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/ad?enable=true");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getAppOption(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetAppOption");
        // This POST sends an empty Bundle rather than null.
        Bundle params=new Bundle();
        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }

    public static MetroApiRequest getAppVersion(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetAppVersion");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getParticipationRecord(Context context, ApiCallback callback, String ACTIVE_CODE) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/getParticipationRecord");
        Bundle params=new Bundle();
        params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());
        params.putString("ACTIVE_CODE", ACTIVE_CODE);
        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }
    public static MetroApiRequest getBanner(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/banner?enable=true");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getCouponRecommendCategory(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/Coupon_recommend_category");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getCouponList(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetCouponList");
        Bundle params = new Bundle();
        params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());

        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }

    public static MetroApiRequest getMealRecommend(Context context, ApiCallback callback) {
        // recommend=true is fixed in the path, like the enable=true filters.
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/meal?recommend=true");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }

    public static MetroApiRequest getDm(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/dm?enable=true");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest doMemberActive(Context context, ApiCallback callback,String ACTIVE_ID) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/doMemberActive");
        Bundle params = new Bundle();
        // Unlike most factories here, the id is sent without upper-casing, and CARDNO goes in as
        // returned, even if that is null.
        params.putString("IDNO", UserInfo.getIdNo(context));
        params.putString("ACTIVE_ID", ACTIVE_ID);
        params.putString("CARDNO", UserInfo.getCardNo(context));
        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }
    public static MetroApiRequest getEcashImage(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetEcashIMG");
        Bundle params=new Bundle();
        // A GET that carries an empty Bundle, while the other GETs pass null.
        return new MetroApiRequest(requestUrl, params, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getEventList(Context context, ApiCallback callback,String keyword) {
        RequestUrl requestUrl;
        // Only the exact keyword msg selects the GET on /activity?type=msg. Any other value,
        // including null (the literal is the receiver, so no exception), posts the member id to
        // /getEventList.
        if("msg".equals(keyword)) {
             requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/activity" + "?type=" + keyword);
            return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);

        }else{
             requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/getEventList");
            Bundle params = new Bundle();
            // The id goes out as stored, without upper-casing.
            params.putString("IDNO", UserInfo.getIdNo(context));
            return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
        }
    }

    public static MetroApiRequest getFloatButton(Context context, FeaturedItemRequest callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/floatbutton");
        // FeaturedItemRequest is taken in place of ApiCallback and passed to the okhttp3.Callback
        // parameter, so it must be a Callback.
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getRestaurantRecommendCategory(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/restaurant-recommend-category");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getLoyaltyCollectValid(Context context, ApiCallback callback,String luckyTitleNo) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetLoyalty_Collect_Valid");
        Bundle params = new Bundle();
        params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());
        // The luckyTitleNo argument is sent under the key LOYALTY_ACTIVE_ID.
        params.putString("LOYALTY_ACTIVE_ID", luckyTitleNo);

        // Reads the id a second time, only for this log line.
        Log.e("IDNO", UserInfo.getIdNo(context).toUpperCase());
        Log.e("LOYALTY_ACTIVE_ID", luckyTitleNo);
        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }
    public static MetroApiRequest getLoyaltyList(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetLoyalty_list");
        Bundle params = new Bundle();
        // The id is read from UserInfo when the factory runs, so a later change to the stored id
        // does not alter a request already built.
        params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());

        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }

    public static MetroApiRequest getMemberActive(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetMemberActive");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getMovieEntrance(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/movie-entrance");
        return new MetroApiRequest(requestUrl, null, HttpMethod.GET, callback);
    }
    public static MetroApiRequest getMyCouponList(Context context, ApiCallback callback) {
            RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetMyCouponList");
            Bundle params = new Bundle();
            params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());

            return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
        }
    public static MetroApiRequest getBroadcast(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/GetBroadcast");
        Bundle params = new Bundle();
        // A missing card number is sent as an empty string. getCardNo is called twice, once for
        // the test and once for the value.
        params.putString("cardNumber", UserInfo.getCardNo(context)==null? "" : UserInfo.getCardNo(context));
        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }
    public static MetroApiRequest getBookingItemList(Context context, ApiCallback callback) {
        RequestUrl requestUrl = new RequestUrl(ApiConfig.BASE_URL, "/getBookingItemList");
        Bundle params = new Bundle();
        // Same shape as getCouponList and getMyCouponList: one upper-cased IDNO posted to its own
        // path.
        params.putString("IDNO", UserInfo.getIdNo(context).toUpperCase());

        return new MetroApiRequest(requestUrl, params, HttpMethod.POST, callback);
    }

}
