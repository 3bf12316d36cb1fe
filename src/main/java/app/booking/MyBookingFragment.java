/*
 * Pager page that lists the user's presale bookings through PresaleAdapter, with redeem and cancel
 * actions on each row. onCreate finds homeFragment the same way BookingListFragment does, then
 * builds the adapter over the inherited items list. It also sets the adapter, layoutId and
 * backgroundRes that the base page uses. Each action opens a confirm dialog built in code, then
 * cancelBooking or redeemBooking posts a form with OkHttp. CancelCallback or RedeemCallback
 * handles the reply and later reads back host, items, presaleAdapter and homeFragment.
 */
package app.booking;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import app.deeplink.HomeFragment;

import app.promo.PagerFragment;

import app.user.UserInfo;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyBookingFragment extends PagerFragment {

    /**
     * Package-private so RedeemSuccessListener can reach a row's views after a successful redeem.
     */
    PresaleAdapter presaleAdapter = null;
    /**
     * Read by RefreshClickListener after a successful cancel.
     */
    HomeFragment homeFragment;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Same exact class-name test as BookingListFragment: only a parent that is exactly
        // HomeFragment is used directly.
        if( getParentFragment().getClass().getName().equals( HomeFragment.class.getName()) == true) {
            homeFragment = (HomeFragment) getParentFragment();
        }
        else {
            HomeActivity hostActivity = (HomeActivity)host;
            homeFragment = hostActivity.getContentRouter();
        }



        // Built over the inherited items list; the action listener below looks up rows by position
        // in that same list.
        presaleAdapter = new PresaleAdapter(getPageHost());
        presaleAdapter.setItems( items);
        presaleAdapter.setListener(new PresaleAdapter.ActionListener() {
            @Override
            public void onRedeemClick(int position, View v) {

                // position indexes items. Each item must hold BOOKING_ID and BOOKING_NAME, or
                // toString() throws before any dialog appears.
                HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);
                final String bookingId = item.get("BOOKING_ID").toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(host);

                LinearLayout linearLayout = new LinearLayout(host);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView titleText = new TextView(host);
                titleText.setText("確認使用以下優惠：");
                titleText.setGravity(Gravity.CENTER);
                titleText.setTextColor(Color.parseColor("#ff671b"));
                titleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                titleText.setTextSize(16);

                TextView productText = new TextView(host);
                productText.setText(item.get("BOOKING_NAME").toString());
                productText.setTextColor(Color.parseColor("#cc000000"));
                productText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                productText.setTextSize(16);

                // setMargins and setHeight take pixels, so the 50 side margins here and the
                // heights below are not scaled by screen density.
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams.setMargins(50, 0, 50, 0);
                productText.setLayoutParams(containerParams);

                TextView infoText = new TextView(host);
                infoText.setGravity(Gravity.CENTER);
                infoText.setHeight(70);
                infoText.setText("使用前請確認，商品核銷後無法更改預訂");
                infoText.setTextColor(Color.parseColor("#ff671b"));
                infoText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                infoText.setTextSize(14);

                // Final so the positive-button lambda can read whatever was typed when the button
                // is pressed.
                final EditText editText = new EditText(host);
                editText.setHint("請輸入核銷密碼");

                linearLayout.addView(titleText);
                linearLayout.addView(productText);
                linearLayout.addView(infoText);
                linearLayout.addView(editText);

                // The password is read at tap time; an empty string is sent as-is. position
                // travels with the request so a success can update that row.
                builder.setPositiveButton("確定", (dialog, which) -> {
                    String password = editText.getText().toString();
                    redeemBooking(bookingId, password, position);
                });

                // An empty listener: the dialog just closes and no request is sent.
                builder.setNegativeButton("取消", (dialog, which) -> {

                });

                builder.setView(linearLayout);

                builder.show();
            }

            @Override
            public void onCancelClick(int position, View v) {

                // Same lookup as in onRedeemClick; a missing BOOKING_ID or BOOKING_NAME throws
                // before the dialog opens.
                HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);
                final String bookingId = item.get("BOOKING_ID").toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(host);

                LinearLayout linearLayout = new LinearLayout(host);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView titleText = new TextView(host);
                titleText.setText("確認取消以下商品預訂嗎?");
                titleText.setGravity(Gravity.CENTER);
                titleText.setHeight(120);
                titleText.setTextColor(Color.parseColor("#ff671b"));
                titleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                titleText.setTextSize(16);

                TextView productText = new TextView(host);
                productText.setText(item.get("BOOKING_NAME").toString());
                productText.setTextColor(Color.parseColor("#cc000000"));
                productText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                productText.setTextSize(16);

                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams.setMargins(50, 0, 50, 0);
                productText.setLayoutParams(containerParams);

                TextView infoText = new TextView(host);
                infoText.setGravity(Gravity.CENTER);
                infoText.setHeight(70);
                infoText.setText("確認取消後，如欲購買則需重新預訂");
                infoText.setTextColor(Color.parseColor("#ff671b"));
                infoText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                infoText.setTextSize(14);

                linearLayout.addView(titleText);
                linearLayout.addView(productText);
                linearLayout.addView(infoText);

                // Confirming sends the cancel at once; there is no password step as in redeem.
                builder.setPositiveButton("確定", (dialog, which) -> {
                    cancelBooking(bookingId);
                });

                builder.setNegativeButton("取消", (dialog, which) -> {

                });

                builder.setView(linearLayout);

                builder.show();
            }
        });

        // Set only after the listener is attached, so the adapter handed to the base page already
        // has its actions.
        this.adapter = presaleAdapter;
        this.layoutId = R.layout.fragment_listpage;
        this.backgroundRes = R.drawable.shape_white_rounded;
    }


    /**
     * Called from the cancel dialog and from CancelCallback's retry. It shows progress and then
     * enqueues the POST, sending the user's ID number from UserInfo as IDNO. A new OkHttpClient is
     * made on each call.
     */
    final void cancelBooking( String bookingId) {
        host.showProgress();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("IDNO", UserInfo.getIdNumber(host))
                .add("BOOKING_ID", bookingId)
                .build();

        Request request = new Request.Builder()
                .url("https://app.mall.example/appapi/doCancelBooking")
                .post(body)
                .build();

        okHttpClient.newCall(request).enqueue(new CancelCallback(this, bookingId));
    }

    /**
     * Same flow as cancelBooking with an extra PASSWORD field. position is carried through
     * RedeemCallback so the success handler can update that row.
     */
    final void redeemBooking( String bookingId, String password, int position) {
        host.showProgress();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("IDNO", UserInfo.getIdNumber(host))
                .add("BOOKING_ID", bookingId)
                .add("PASSWORD", password)
                .build();

        Request request = new Request.Builder()
                .url("https://app.mall.example/appapi/doRedeemItem")
                .post(body)
                .build();

        okHttpClient.newCall(request).enqueue(new RedeemCallback(this, position, bookingId, password));
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        // Page-host toolbar and title are set before super.onResume().
        getPageHost().setLeftVisibility(View.VISIBLE);
        getPageHost().setStatusBar(R.color.color_LightGray);
        getPageHost().setTitleText("我的預訂");
        super.onResume();
    }
}
