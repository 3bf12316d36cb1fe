package coupon;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for collectCoupon. Both methods run off the main thread, so results are posted
 * to the activity's UI thread, unless the fragment has already left its activity.
 */
class CollectCallback implements Callback {
    final CouponFragment fragment;
    final String couponId;
    CollectCallback(CouponFragment fragment, String id) {
        this.fragment = fragment;
        couponId = id;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new CollectErrorTask(this));
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String json = response.body().string();
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new CollectResultTask(this, json));
    }
}
