package coupon;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for redeemCoupon; results are posted to the UI thread, unless the fragment has
 * already left its activity. Id and password are kept so a retry sends the same form.
 */
class RedeemCallback implements Callback {
    final CouponFragment fragment;
    final String couponId;

    final String password;

    RedeemCallback(CouponFragment fragment, String id, String pwd) {
        this.fragment = fragment;
        couponId = id;
        password = pwd;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new RedeemErrorTask(this));
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String json = response.body().string();
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new RedeemResultTask(this, json));
    }
}
