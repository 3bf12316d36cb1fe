/*
 * Shows promo product details page by page through the inherited pager setup and reports each
 * selected page's item name to analytics. When the adapter reports an order, it looks up that
 * item's ITEM_ID and posts a booking request asynchronously; BookingCallback and its listeners
 * handle the reply and update the view and item. onCreate fills the inherited adapter, layout and
 * background fields. onCreateView attaches the page listener to the inherited viewPager only after
 * the parent has created the view.
 */
package app.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.deeplink.HomeFragment;
import app.promo.PagerFragment;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import java.util.HashMap;

import app.analytics.Analytics;
import app.user.UserInfo;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PromoProdDetailFragment extends PagerFragment {

    private ProdDetailAdapter detailAdapter = null;
    /**
     * Read by BookedOkListener to show the promo tabs after a booking; set in onCreate from the
     * direct parent or from the activity's content router.
     */
    HomeFragment parentFragment;

    /**
     * Shows progress, then posts the booking form asynchronously. color and size are not sent in
     * the form; they ride along to BookingCallback, which uses them to pick the success
     * dialog.
     */
    final void submitBooking(final String itemId, final View v, final int position,
                             int addition, int number, final String color, final String size) {

        // The progress is hidden again by BookingCallback on failure or by BookingResultRunnable
        // once a reply arrives.
        host.showProgress();

        OkHttpClient client = new OkHttpClient();

        // addition and number are sent as decimal strings, e.g. 3 becomes "3".
        FormBody formBody = new FormBody.Builder()
                .add("IDNO", UserInfo.getIdNo(host))
                .add("ITEM_ID", itemId)
                .add("CARDNO", UserInfo.getCardNo(host))
                .add("ADDITION_ID", addition+"")
                .add("NUMBER", number+"")
                .build();

        Request request = new Request.Builder()
                .url("https://api.shop.example/appapi/doBookingItem")
                .post(formBody)
                .build();

        // The call runs off the UI thread; the callback keeps every argument so
        // RetryBookingListener can resubmit the identical booking.
        client.newCall(request).enqueue(new BookingCallback(this, position, v, color, size, itemId,
                addition, number));
    }

    private class PageSelectListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The pager index doubles as the index into items, so the pager and items must stay in
            // the same order.
            HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);
            Analytics.getInstance().trackItem(item.get("ITEM_NAME").toString());
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only an exact class-name match counts, so a parent that subclasses HomeFragment falls
        // through to the activity's content router instead.
        if (getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {
            parentFragment = (HomeFragment) getParentFragment();
        }
        else {
            // In that branch the host must be a HomeActivity, or the cast throws.
            HomeActivity homeActivity = (HomeActivity) host;
            parentFragment = homeActivity.getContentRouter();
        }

        // adapter 設定
        detailAdapter = new ProdDetailAdapter(getPageHost());

        // The adapter gets the same items list, so item maps changed by the booking listeners are
        // the ones it shows.
        detailAdapter.setItems(items);

        detailAdapter.setSelectionListener(new ProdDetailAdapter.SelectionListener() {
            @Override
            public void onOrderSubmitted(int position, int addition, int number, View v,
                                         String color, String size) {
                HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);
                String itemId = item.get("ITEM_ID").toString();
                // submitBooking is called with the adapter's own view, so later listeners relabel
                // or re-click exactly that view.
                submitBooking(itemId, v, position, addition, number, color, size);
            }
        });

        adapter = detailAdapter;   // 設定父類別的 adapter
        layoutId = R.layout.promo_prod_detail;
        backgroundRes = R.drawable.btn_ornge_gradient_bg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // viewPager is touched only after super.onCreateView has returned.
        viewPager.addOnPageChangeListener(new PageSelectListener());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The header is set before super.onResume runs.
        getPageHost().setLeftVisibility(View.VISIBLE);
        getPageHost().setStatusBar(R.color.colorPrimary);
        getPageHost().setTitleText("精選商品");

        super.onResume();
    }

}
