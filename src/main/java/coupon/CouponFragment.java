/*
 * Shows a pager of coupon pages in one of three modes and sends the server calls that their
 * buttons start. onCreate builds the adapter from the inherited items and pageMode, and its click
 * listener acts by mode: 1 fetches an exchange quote, 2 collects a coupon over OkHttp, and 3
 * redeems after a confirmation dialog. Member web service replies reach actionHandler, which
 * routes each message code to a result handler or a JSON handler; OkHttp replies go through the
 * Collect and Redeem callback classes. A one-second Timer posts to timerHandler, which relabels
 * the adapter's active redeem buttons from their deadlines.
 */
package coupon;

import com.pridera.tw.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import app.api.OldExchipRequest;
import app.api.ResultCheckRequest2;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import network.CallbackHandler;
import app.network.MemberWebServiceRequest;
import app.promo.BasePagerFragment;
import app.ui2.UiUtils;
import app.util.DialogUtil;
import app.user.UserInfo;

public class CouponFragment extends BasePagerFragment {
    /**
     * The parent fragment, set in onCreate. Its refresh is called after a successful top-up, a
     * cancelled redeem dialog, or a result dialog.
     */
    HomeFragment listener;
    /**
     * Cancelled and cleared in onPause, and made anew in onResume. A java.util.Timer takes no new
     * tasks once cancelled.
     */
    private Timer timer = new Timer();
    /**
     * Checked before collecting in mode 2; a tapped button found in this list is ignored.
     */
    private final List<TextView> disableButtons = new ArrayList<>();
    private final List<String> disableIds = new ArrayList<>();

    /**
     * Replaced by the adapter's own lists on each tick, so they alias those lists and a removal
     * here also acts on the adapter.
     */
    private List<TextView> activeButtons = new ArrayList<>();
    private List<String> activeDeadlines = new ArrayList<>();
    private CouponAdapter couponAdapter = null;
    /**
     * Tag of the last tapped button; the exchange dialog's confirm button tops up this id.
     */
    private String selectedTag = "";

    /**
     * Posts what=1 at once and then every 1000 ms. The TimerTask runs on the timer's thread, so
     * views are touched only inside timerHandler.
     */
    private void startTimer () {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    // Updates the redeem buttons once a second; stops at the first expired one.
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                // The adapter's lists are read afresh on each tick, so pages built since the last
                // tick are included.
                if(couponAdapter != null) {
                    activeButtons = couponAdapter.getActiveButtons();
                    activeDeadlines = couponAdapter.getActiveDeadlines();
                    if(activeButtons.size() > 0) {
                        for(int index = 0 ; index < activeButtons.size(); index++) {
                            TextView textView = activeButtons.get(index);
                            // Seconds left are the deadline in milliseconds divided by 1000, minus
                            // the current seconds. For example, a deadline of 1700000600000 at
                            // 1700000000 seconds leaves 600.
                            double remain = (Long.parseLong(activeDeadlines.get(index)) / 1000) - DialogUtil.currentSeconds();
                            long deadline = Long.parseLong(activeDeadlines.get(index)) / 1000;
                            if (remain < 0) {
                                textView.setText("已過領取時間");
                                // Removing at the current index during the loop is why the loop
                                // returns right away; the buttons after it are updated on the next
                                // tick.
                                activeButtons.remove(index);
                                activeDeadlines.remove(index);
                                return;
                            } else {
                                // While a scroll is pending, which a mode 3 tap sets, each live
                                // button shows the redeem prompt in one color; otherwise it shows
                                // its deadline in another.
                                if (isScrollPending()) {
                                    textView.setText("核銷使用(限東興專櫃人員操作)");
                                    textView.setBackgroundColor(Color.parseColor("#e13b0e"));
                                }
                                else {
                                    String dateStr = DialogUtil.formatTime(deadline, "yyyy/MM/dd HH:mm");
                                    textView.setText(String.format("請於%s前核銷使用", dateStr));
                                    textView.setBackgroundColor(Color.parseColor("#ff671b"));
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private final Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case is one of the two codes passed to a CallbackHandler below: requestTopUp's
            // pair goes to the top-up handlers, and requestExchange's pair to the exchange
            // handlers.
            switch(msg.what) {
                case 2131296767:
                    handleTopUpResult((Listener.Payload) msg.obj);
                    break;
                case 2131296768:
                    handleTopUpJson((JSONObject)msg.obj);
                    break;
                case 2131296781:
                    handleExchangeResult((Listener.Payload) msg.obj);
                    break;
                case 2131296782:
                    handleExchangeJson((JSONObject)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows progress, then starts a member web service call for the given id; its outcome arrives
     * at actionHandler.
     */
    private void requestTopUp(String id) {
        host.showProgress();

        CallbackHandler cb = new CallbackHandler(actionHandler, 2131296768, 2131296767);
        ResultCheckRequest2 req = new ResultCheckRequest2(host,cb);
        MemberWebServiceRequest r = MemberWebServiceRequest.checkEcashIsAddAmt(
                host, req,
                UserInfo.getIdNo(host),
                id);
        r.start();
    }

    private void handleTopUpResult(Listener.Payload payload){
        // Any code other than 311203 is shown through showFormattedMessageAndFinish, and either
        // way the progress dialog is hidden.
        if (!payload.code.equals(String.valueOf(311203))) {
            UiUtils.showFormattedMessageAndFinish(host,false ,payload.message,payload.code);
        }
        host.hideProgressDialog();
    }

    /**
     * Success path of the top-up call; the JSON is turned back into a string for showTopUpResult
     * to parse.
     */
    private void handleTopUpJson(JSONObject payload){
        String jsonStr = payload.toString();
        showTopUpResult(jsonStr);
        host.hideProgressDialog();
    }

    /**
     * Package-private so that CollectRetryClick can call it again with the same id. Each call
     * builds a new OkHttpClient and enqueues the request, so it returns at once and the reply
     * lands in CollectCallback.
     */
    final void collectCoupon(String couponId) {
        host.showProgress();
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("IDNO", UserInfo.getIdNo(host))
                .add("COUPON_ID", couponId)
                .add("USER_CARDNO", UserInfo.getCardNo(host))
                .add("USER_NAME", UserInfo.getUserName(host))
                .build();
        Request request = new Request.Builder()
                .url("https://app.mall.example/appapi/CollectCoupon")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new CollectCallback(this,couponId));
    }

    /**
     * Asks for an exchange quote for the record id; the JSON reply reaches showExchangeDialog
     * through actionHandler.
     */
    private void requestExchange(String id) {
        host.showProgress();

        CallbackHandler cb = new CallbackHandler(actionHandler, 2131296782, 2131296781);
        OldExchipRequest req = new OldExchipRequest(host,cb);
        MemberWebServiceRequest r = MemberWebServiceRequest.countEcashAddAmt(
                host, req,
                UserInfo.getIdNo(host),
                id);
        r.start();
    }

    /**
     * Same rule as handleTopUpResult, applied to the exchange call.
     */
    private void handleExchangeResult(Listener.Payload payload) {
        if (!payload.code.equals(String.valueOf(311203))) {
            UiUtils.showFormattedMessageAndFinish(this.host,false ,payload.message,payload.code);
        }

        this.host.hideProgressDialog();
    }

    private void handleExchangeJson(JSONObject payload){
        String jsonStr = payload.toString();
        showExchangeDialog(jsonStr);
        this.host.hideProgressDialog();
    }

    /**
     * password is sent as REDEEM_PASSWORD and kept by RedeemCallback, so a retry sends the same form.
     */
    final void redeemCoupon(String id, String password) {
        host.showProgress();
        OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("IDNO", UserInfo.getIdNo(host))
                .add("MY_COUPON_ID", id)
                .add("REDEEM_PASSWORD", password)
                .build();
        Request request = new Request.Builder()
                .url("https://app.mall.example/appapi/RedeemCoupon")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new RedeemCallback(this, id, password));
    }

    /**
     * All four keys are required; if any is missing, the JSONException is only logged and no
     * dialog appears. Confirming tops up selectedTag, the tag of the button that started the
     * exchange, and cancelling does nothing.
     */
    protected void showExchangeDialog(String jsonStr){
        try {
            Log.e("Robin", "json = " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            String oldExchip = jsonObj.getString("OLD_EXCHIP");
            String oldExamt = jsonObj.getString("OLD_EXAMT");
            String newExchip = jsonObj.getString("NEW_EXCHIP");
            String newExamt = jsonObj.getString("NEW_EXAMT");
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("兌換提醒");

            LinearLayout linearWidget = new LinearLayout(getActivity());
            linearWidget.setOrientation(LinearLayout.VERTICAL);

            TextView text1 = new TextView(getActivity());
            String desc1 = String.format("可增值兌換%s張%s元電子現金券", newExchip, newExamt);
            text1.setText(desc1);
            text1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            text1.setTypeface(null, Typeface.BOLD);
            linearWidget.addView(text1);

            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            String desc = String.format("確認兌換則系統將扣除原有%s張%s元電子現金券 \n 如需退貨將以此增值兌換之金額計算應\n扣還金額，無法補發", oldExchip, oldExamt);
            text.setText(desc);

            linearWidget.addView(text);

            dialog.setView(linearWidget);

            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    requestTopUp(selectedTag);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();

        } catch(Exception e){
            Log.e("Robin", "parse json data error reason = " + e);
        }
    }

    /**
     * A true Result shows a success dialog whose button refreshes the parent, and false shows a
     * failure dialog with only a dismiss button. A missing Result key is only logged.
     */
    protected void showTopUpResult(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            boolean result = jsonObj.getBoolean("Result");
            if(result) {
                DialogUtil.buildDialog(getActivity(), "提示", "增值成功",
                        null, "確定", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.refresh();
                            }
                        }).show();
            } else {
                DialogUtil.buildDialog(getActivity(), "提示", "增值失敗",
                        "確定", null, null,
                        null).show();
            }
        } catch(Exception e){
            Log.e("Robin", "parse json data error reason = " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the parent fragment is a HomeFragment; any other parent type throws
        // ClassCastException here.
        listener = (HomeFragment)this.getParentFragment();
        couponAdapter = new CouponAdapter(getPageHost());
        couponAdapter.setItems(items);
        // The adapter's view type is the page mode, so the adapter's branches 1 to 3 line up with
        // the switch below.
        couponAdapter.setViewType(pageMode);
        couponAdapter.setClickListener(new CouponAdapter.ItemClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Robin", "tag = "+v.getTag());
                selectedTag = (String)v.getTag();
                switch (pageMode) {
                    case 1:
                        requestExchange((String)v.getTag());
                        break;
                    case 2:
                        if(disableButtons.contains((TextView)v)) {

                        } else {
                            collectCoupon(v.getTag().toString());
                        }
                        break;
                    case 3:
                        // Mode 3 takes two taps. The first only sets the scroll-pending flag,
                        // which also makes the timer show the redeem prompt; a later tap, with the
                        // flag still set, opens the confirmation.
                        if(isScrollPending()) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle("確認兌換優惠");
                            SpannableStringBuilder ssb = new SpannableStringBuilder("限東興專櫃人員操作，請注意，點選\"確定\"後優惠即使用，此項操作無法取消。");
                            // The span colors the first 9 characters of the message red.
                            ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            dialog.setMessage(ssb);
                            dialog.setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    // Redeems only while the button is still in the active list,
                                    // that is, while the timer has not removed it as expired.
                                    if(activeButtons.contains((TextView)v)) {
                                        redeemCoupon((String) v.getTag(), "");
                                    }
                                }
                            });
                            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.refresh();
                                }
                            });
                            dialog.show();
                        }
                        setScrollPending(true);
                        break;
                }
            }
        });
        adapter = couponAdapter;
        layoutId = R.layout.simple_viewpager;
        backgroundRes = R.drawable.shape_gradient_side_menu_bg;
        // The timer starts in onCreate, and again in onResume after a pause has cancelled it.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume(){
        getPageHost().setLeftVisibility(View.VISIBLE);
        getPageHost().setStatusBar(R.color.colorPrimary);
        super.onResume();
        // Clearing the flag means the first mode 3 tap after returning only arms the flag again
        // instead of opening the dialog.
        setScrollPending(false);
        // On the first resume, the timer from onCreate is still set, so it is not started a second
        // time.
        if (timer == null) {
            timer = new Timer();
            startTimer();
        }
    }
}
