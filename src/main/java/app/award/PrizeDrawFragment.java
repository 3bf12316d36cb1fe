/*
 * Runs one prize-draw activity screen. It shows the activity's wheel images, title, rules and
 * award rows, and drives each play through two request/handler pairs. A tap on the start image
 * first checks the event end time. It then asks for the play rule, and resultHandler reads RESULT
 * and POINT, asking the user to accept a point deduction when POINT is non-zero before requesting
 * the draw. uiHandler receives the draw result, spins the wheel for three seconds and shows a
 * dialog for the award. Follow-up dialogs then decide whether to play again or leave, using
 * resultJson and points carried over from the last rule response.
 */
package app.award;

import app.api.PassthroughRequest;
import app.api.StringRequest;
import app.callback2.Listener;
import app.deeplink.HomeFragment;
import app.network.MemberWebServiceRequest;
import app.network.MetroApiRequest;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.user.UserInfo;
import app.util.DialogUtil;
import network.CallbackHandler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solritia.android.framework.dataobject.DataObject;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activityInfo must be set through setActivityInfo before the view is created, because
 * onCreateView and every request read it. The fragment must also be attached under a parent
 * fragment, because onCreate dereferences getParentFragment().
 */
public class PrizeDrawFragment extends Fragment {
    private final List<DataObject> items = new ArrayList();

    private BaseActivity activity;
    private HomeFragment parentFragment;
    private ImageView spinnerView = null;
    private ImageView startButton = null;
    private Button detailButton = null;
    private Button backToTopButton = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private LinearLayout awardsContainer = null;
    private ScrollView scrollView = null;
    private ActivityItem activityInfo;

    /**
     * Award id, image URL and title from the latest draw response. showResultDialog matches
     * awardsId against activityInfo.awards, and uses imageUrl and prizeTitle only when no award
     * matches.
     */
    private int awardsId = 0;
    private String imageUrl = "";
    private String prizeTitle = "";
    /**
     * Point cost from the latest rule response; it is -1 until the first response arrives. With a
     * value of zero or less, the follow-up dialogs offer another play without a deduction prompt.
     */
    private int points = -1;
    private RotateAnimation spinAnimation;

    /**
     * Last rule response, kept so that continuePlay and offerJoinPlay can read GAME_TYPE after the
     * draw has finished.
     */
    private JSONObject resultJson = null;
    /**
     * Receives rule-query results posted by HandlerCallback, on the looper that was current when
     * the fragment was constructed. A success message must carry a JSONObject, because it is cast
     * without a check.
     */
    @SuppressLint({"HandlerLeak"})
    private final Handler resultHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == R.id.luckywheel_switch_success) {
                activity.hideProgressDialog();
                try {
                    PrizeDrawFragment.this.resultJson = (JSONObject) message.obj;
                    // RESULT false means the query was refused. Its NOTE text is shown with a
                    // retry button that reruns requestPlay.
                    if (PrizeDrawFragment.this.resultJson.getBoolean("RESULT")) {
                        PrizeDrawFragment.this.points = PrizeDrawFragment.this.resultJson.getInt("POINT");
                        // A cost of zero skips confirmation and goes straight to the draw. For
                        // example, POINT 20 instead asks to deduct 20 points, and only the
                        // positive button leads on to drawPrize.
                        if (PrizeDrawFragment.this.resultJson.getInt("POINT") == 0) {
                            PrizeDrawFragment.this.drawPrize();
                            return;
                        } else {
                            DialogUtil.showDialogWithButtons(PrizeDrawFragment.this.getActivity(), "提示", "將扣除會員點數" + PrizeDrawFragment.this.resultJson.getInt("POINT") + "，是否繼續？", "否", "是", (di, i) -> this.onDeclineDeduct(di, i), (di, i) -> this.onConfirmDeduct(di, i)).show();
                            return;
                        }
                    } else {
                        DialogUtil.showDialogWithButtons(PrizeDrawFragment.this.getActivity(), "查詢失敗", PrizeDrawFragment.this.resultJson.getString("NOTE"), "取消", "重試", (di, i) -> this.onCancelQuery(di, i), (di, i) -> this.onRetryQuery(di, i)).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

            }

            // Transport failure uses the same retry path as a refused query, with a message asking
            // the user to check the connection.
            if (message.what == R.id.luckywheel_switch_failed) {
                activity.hideProgressDialog();
                DialogUtil.showDialogWithButtons(PrizeDrawFragment.this.getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試", (di, i) -> this.onCancelRetry(di,i), (di,i) -> this.onRetryConnection(di,i)).show();
            }
        }

        // Every negative button in these dialogs leaves the screen through the parent router.
        // Every positive button either draws or repeats the rule query.
        private void onDeclineDeduct(DialogInterface di, int i) {
            parentFragment.goBack();
        }

        private void onConfirmDeduct(DialogInterface di, int i) {
            drawPrize();
        }

        private void onCancelQuery(DialogInterface di, int i) {
            parentFragment.goBack();
        }

        private void onRetryQuery(DialogInterface di, int i) {
            requestPlay();
        }

        private void onCancelRetry(DialogInterface di, int i) {
            parentFragment.goBack();
        }

        private void onRetryConnection(DialogInterface di, int i) {
            requestPlay();
        }
    };

    /**
     * Draw-side handler. Draw responses arrive with the activity_draw ids, and the end of the spin
     * arrives as what 1 from postSpinFinished.
     */
    private final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onSpinFinished();
                    break;
                case R.id.activity_draw_success:
                    parseDrawResult((String) msg.obj);
                    break;
                case R.id.activity_draw_failed:
                    showNetworkError();
                    break;
            }
        }
    };

    /**
     * Starts the rule query that decides whether a play costs points. The progress shown here is
     * hidden by resultHandler on either outcome.
     */
    private void requestPlay() {
        activity.showProgress();
        HandlerCallback handlerCallback = new HandlerCallback(R.id.luckywheel_switch_success, R.id.luckywheel_switch_failed);
        PassthroughRequest ruleRequest = new PassthroughRequest(activity, handlerCallback);
        MemberWebServiceRequest.getLuckyWheelRule(activity, ruleRequest, UserInfo.getMemberId(activity), activityInfo.activeCode).start();
    }

    /**
     * Used after the rule query or a confirmed deduction. It goes straight to requestDraw without
     * checking the rule again.
     */
    private void drawPrize() {
        this.requestDraw();
    }

    /**
     * Refuses to open the list while startButton is disabled, which is the state between a start
     * tap and the point where some path re-enables it.
     */
    private void openAwardList() {
        if (startButton.isEnabled() == false)
            return;

        AwardListFragment fragment = new AwardListFragment();
        fragment.setActivityInfo(activityInfo);
        parentFragment.pushFragment(fragment, true);
    }

    /**
     * Reached through postDelayed from startSpinAnimation. It sends what 1 so that onSpinFinished
     * runs inside uiHandler's handleMessage.
     */
    private void postSpinFinished() {
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.sendMessage(msg);
    }

    private void onStartClick(View view) {
        // Disabled first so that repeated taps cannot start parallel requests.
        startButton.setEnabled(false);
        // eventEndDate is a numeric string divided by 1000 before the comparison, so "90000"
        // becomes 90. A non-numeric value makes Long.parseLong throw NumberFormatException.
        long endTime = Long.parseLong(activityInfo.eventEndDate)/1000;
        // After the end time, only an information dialog is shown and the button is re-enabled; no
        // request is sent.
        if (DialogUtil.currentTime() > endTime) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("本活動已結束;提醒您若有尚未領取的獎項，請記得於期限內完成領取");
            dialog.setPositiveButton("了解", null);
            dialog.show();
            startButton.setEnabled(true);
        } else
            requestPlay();
    }

    private void onDetailClick(View view) {
        openAwardList();
    }

    private void onBackToTopClick(View view) {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Positive button of the draw network-error dialog. It repeats only the draw request, not the
     * rule query.
     */
    private void retryRequest(DialogInterface di, int i) {
        this.requestDraw();
    }

    private void onDeclineContinue(DialogInterface di, int i) {
        parentFragment.goBack();
    }

    private void playAgain(DialogInterface di, int i) {
        requestPlay();
    }

    /**
     * Follow-up after a no-win dialog. Only GAME_TYPE "0" allows another round; any other type
     * leaves the screen. With points of zero or less the user is asked before replaying. A
     * positive cost goes straight to requestPlay, whose response then shows the deduction prompt
     * again.
     */
    private void continuePlay(DialogInterface dialog, int which) {
        try {
            if (this.resultJson.getString("GAME_TYPE").equals("0")) {
                if (this.points <= 0) {

                    DialogUtil.showDialogWithButtons(getActivity(), "提示", "是否要繼續遊戲", "否", "是",
                            (di, i) ->  this.onDeclineContinue(di, i), (di, i) -> this.playAgain(di, i)).show();
                } else {
                    requestPlay();
                }
            } else {
                parentFragment.goBack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onDeclinePlay(DialogInterface dialog, int which) {
        parentFragment.goBack();
    }

    private void onConfirmPlay(DialogInterface dialog, int which) {
        requestPlay();
    }

    private void onDeclineJoin(DialogInterface dialog, int which) {
        parentFragment.goBack();
    }

    private void onConfirmJoin(DialogInterface dialog, int which) {
        drawPrize();
    }

    /**
     * Follow-up after a winning-item dialog. Unlike continuePlay, a positive cost is confirmed
     * here and then draws directly through drawPrize, reusing the cost from the previous rule
     * response. For example, points 30 shows a 30-point deduction prompt.
     */
    private void offerJoinPlay(DialogInterface dialog, int which) {
        try {
            if (resultJson.getString("GAME_TYPE").equals("0")) {
                // The dialogs need a live Activity. If the fragment is detached by the time the
                // result is dismissed, nothing more happens.
                if (this.getActivity() == null)
                    return;
                if (this.points <= 0) {
                    DialogUtil.showDialogWithButtons(getActivity(), "提示", "是否要繼續遊戲", "否", "是",
                     (di, i) -> this.onDeclinePlay(di, i), (di, i) -> this.onConfirmPlay(di, i)).show();
                } else {
                    DialogUtil.showDialogWithButtons(getActivity(), "提示", "將扣除會員點數" + points + "點，是否要繼續參加", "否", "是",
                     (di, i) -> this.onDeclineJoin(di, i), (di, i) -> this.onConfirmJoin(di, i)).show();
                }
            } else {
                parentFragment.goBack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw-request failure. It unlocks the start button and offers a retry of the draw; the cancel
     * button is given no listener.
     */
    private void showNetworkError() {
        activity.hideProgressDialog();
        startButton.setEnabled(true);
        DialogUtil.showDialogWithButtons(getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試", null, (di, i) -> this.retryRequest(di, i)).show();
    }

    /**
     * Parses the draw response and starts the spin. The RESULT field holds a JSON object encoded
     * as a string, so it is parsed a second time. For example, a RESULT string containing
     * AWARDS_ID 7 sets awardsId to 7.
     */
    private void parseDrawResult(String response) {
        try {
            Log.e("Play", response);
            activity.hideProgressDialog();
            JSONObject resJson = new JSONObject(response);
            // A CODE other than 200 ends the play with the REASON text. A response with no CODE is
            // treated as success.
            if (resJson.has("CODE") == true && resJson.getInt("CODE") != 200) {
                startButton.setEnabled(true);
                DialogUtil.showDialogWithButtons(
                        getActivity(), "提示", resJson.getString("REASON"), "確定", null, null, null).show();
                return;
            }
            final JSONObject awardJson = new JSONObject(resJson.getString("RESULT"));
            awardsId = awardJson.getInt("AWARDS_ID");
            imageUrl = awardJson.getString("IMG");
            // A missing or null title, or the literal string "null", counts as no title.
            if (!awardJson.isNull("PRIZETITLE") && !"null".equals(awardJson.getString("PRIZETITLE"))) {
                prizeTitle = awardJson.getString("PRIZETITLE");
            } else {
                prizeTitle = "";
            }
            startSpinAnimation();
        } catch (Exception e) {
            startButton.setEnabled(true);
            Log.e("Robin", "Get data error reason = " + e);
        }

    }

    /**
     * Looks up awardsId in activityInfo.awards, taking the first entry whose AWARDS_ID is equal.
     */
    private void showResultDialog() {
        try {
            // 取得抽中獎的內容
            JSONArray activityWinningItemJson = new JSONArray(activityInfo.awards);
            JSONObject targetItemJson = null;
            for (int i = 0; i < activityWinningItemJson.length(); i++) {
                JSONObject temp = activityWinningItemJson.getJSONObject(i);
                if (awardsId == temp.getInt("AWARDS_ID")) {
                    targetItemJson = temp;
                    break;
                }
            }
            // No matching entry: the dialog shows the draw's own title and image with a fixed
            // no-win label, and its button leads to continuePlay.
            if (targetItemJson == null) {
                // 未中獎
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView tipView = new TextView(activity);
                // 中獎提示
                tipView.setText(prizeTitle);
                tipView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                int textColor = Color.parseColor("#cc000000");
                tipView.setTextColor(textColor);
                tipView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                tipView.setTextSize(16);
                // 照片
                String winPhoto = imageUrl;
                ImageLoader loader = UiUtils.getImageLoader(getContext());
                ImageView photoImage = new ImageView(activity);
                loader.displayImage(winPhoto, photoImage);
                photoImage.setMaxHeight(50);
                photoImage.setMaxWidth(50);
                // 中獎資訊
                TextView infoView = new TextView(activity);
                infoView.setGravity(Gravity.CENTER);
                String infoMessage = "";
                String title = "未中獎";
                infoMessage = title;
                infoView.setText(infoMessage);
                infoView.setTextColor(textColor);
                infoView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                infoView.setTextSize(16);
                // 確認按鈕
                layout.addView(tipView);
                layout.addView(photoImage);
                layout.addView(infoView);
                dialog.setPositiveButton("確定", (di, i) -> this.continuePlay(di, i));
                dialog.setView(layout);
                dialog.show();
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView tipView = new TextView(activity);
            // 中獎提示
            tipView.setText(!targetItemJson.has("AWARDS_TIPS") || targetItemJson.isNull("AWARDS_TIPS") || "null".equals(targetItemJson.getString("AWARDS_TIPS")) ? "" : targetItemJson.getString("AWARDS_TIPS"));
            tipView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tipView.setPadding(50, 30, 0, 0);
            int textColor = Color.parseColor("#cc000000");
            tipView.setTextColor(textColor);
            tipView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            tipView.setTextSize(16);
            // 照片
            String winPhoto = targetItemJson.isNull("WINNING_IMG") ? "" : targetItemJson.getString("WINNING_IMG");
            ImageLoader loader = UiUtils.getImageLoader(getContext());
            ImageView photoImage = new ImageView(activity);
            loader.displayImage(winPhoto, photoImage);
            photoImage.setMaxHeight(50);
            photoImage.setMaxWidth(50);
            // 中獎資訊
            TextView infoView = new TextView(activity);
            infoView.setGravity(Gravity.CENTER);
            // 中獎項目
            String prizeType = targetItemJson.getString("AWARDS_TYPENAME");
            String infoMessage = "";
            String title;
            final String POINTSMEAL_TITLE = "會員點數";
            final String ECASHMEAL_TITLE = "e現金";
            final String COUPONMEAL_TITLE = "實體贈品/票券";
            final String NONEWINMEAL_TITLE = "未中獎";
            if (prizeType.equals(POINTSMEAL_TITLE)) {
                title = String.format("%s%d點", POINTSMEAL_TITLE, (targetItemJson.isNull("AWARDS_POINT") ? 0 : targetItemJson.getInt(
                        "AWARDS_POINT")));
                infoMessage = title;
            } else if (prizeType.equals(ECASHMEAL_TITLE)) {
                title = String.format("電子現金券%d元", targetItemJson.isNull("AWARDS_ECASH") ? 0 : targetItemJson.getInt
                        ("AWARDS_ECASH"));
                infoMessage = title;
            } else if (prizeType.equals(COUPONMEAL_TITLE)) {
                title = targetItemJson.isNull("AWARDS_NAME") ? "" : targetItemJson.getString("AWARDS_NAME");
                infoMessage = title;
            } else if (prizeType.equals(NONEWINMEAL_TITLE)) {
                title = NONEWINMEAL_TITLE;
                infoMessage = title;
            }
            infoView.setText(infoMessage);
            infoView.setTextColor(textColor);
            infoView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            infoView.setTextSize(16);
            // 確認按鈕
            layout.addView(tipView);
            layout.addView(photoImage);
            layout.addView(infoView);
            // The winning path continues to offerJoinPlay, which may confirm a deduction; the
            // no-win path goes to continuePlay instead.
            dialog.setPositiveButton("確定", (di, i) -> offerJoinPlay(di, i));
            dialog.setView(layout);
            dialog.show();
        } catch (Exception e) {
            Log.e("Robin", "Get data error reason = " + e);
        }
    }

    /**
     * Spins the wheel image about its centre at one turn per 400 ms, repeating without end. The
     * three-second delay below therefore gives about seven and a half turns before onSpinFinished
     * stops it.
     */
    protected void startSpinAnimation() {
        startButton.setEnabled(false);

        spinAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(400);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(RotateAnimation.RESTART);

        spinnerView.startAnimation(spinAnimation);

        // Stop the wheel after three seconds and show the result
        uiHandler.postDelayed(() -> postSpinFinished(), 3000);
    }

    /**
     * Stops the spin, unlocks the start button and shows the result. It must run after
     * parseDrawResult has stored awardsId, imageUrl and prizeTitle.
     */
    protected void onSpinFinished() {
        spinnerView.clearAnimation();
        startButton.setEnabled(true);

        showResultDialog();
    }

    /**
     * Sends the draw request. CallbackHandler routes the outcome to uiHandler as
     * activity_draw_success with the response string, or as activity_draw_failed.
     */
    protected void requestDraw() {
        activity.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(uiHandler, R.id.activity_draw_success, R.id.activity_draw_failed);
        StringRequest drawRequest = new StringRequest(activity, callbackHandler, 312101);
        MetroApiRequest.doMemberActive(activity, drawRequest, activityInfo.activeId).start();
    }

    // 活動資訊
    public void setActivityInfo(ActivityItem item) {
        activityInfo = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        if (getParentFragment().getClass().getName().equals(HomeFragment.class.getName())) {
            parentFragment = (HomeFragment) getParentFragment();
        } else {
            parentFragment = ((HomeActivity) activity).getContentRouter();
        }
    }

    /**
     * Builds one award row per entry of awards. A parse error stops the loop and keeps the
     * rows already added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_draw_prize, container, false);

        spinnerView = root.findViewById(R.id.iv_spinner);
        startButton = root.findViewById(R.id.iv_start);
        startButton.setOnClickListener((view) -> this.onStartClick(view));
        detailButton = root.findViewById(R.id.btn_detail);
        detailButton.setOnClickListener((view) -> this.onDetailClick(view));

        titleView = root.findViewById(R.id.tv_dp_title);
        descriptionView = root.findViewById(R.id.tv_dp_description);
        awardsContainer = root.findViewById(R.id.dp_awards);
        backToTopButton = root.findViewById(R.id.btn_backtotop);
        scrollView = root.findViewById(R.id.sv_dp_contents);

        // The outer image is the one rotated by startSpinAnimation; the inner image is the
        // tappable start button.
        ImageLoader loader = UiUtils.getImageLoader(getContext());
        loader.displayImage(activityInfo.outerImg, spinnerView);
        loader.displayImage(activityInfo.innerImg, startButton);

        titleView.setText(activityInfo.activeTitle);
        descriptionView.setText(activityInfo.activeRule);
        try {
            JSONArray awardArray = new JSONArray(activityInfo.awards);

            for (int index=0;index<awardArray.length(); index++) {
                JSONObject json = awardArray.getJSONObject(index);
                View prizeRow = activity.getLayoutInflater().inflate(R.layout.layout_prize_item, null);
                ImageView iconView =  prizeRow.findViewById(R.id.iv_award_icon);
                loader.displayImage(json.getString("ICON_IMG"), iconView);
                TextView textView = prizeRow.findViewById(R.id.tv_award_name);
                String prizeName = null;
                String prizeType = json.getString("AWARDS_TYPENAME");
                final String POINTSMEAL_TITLE = "會員點數";
                final String ECASHMEAL_TITLE = "e現金";
                final String COUPONMEAL_TITLE = "實體贈品/票券";
                final String NONEWINMEAL_TITLE = "未中獎";
                // Same type-to-label mapping as showResultDialog, with unknown types given an
                // empty name explicitly.
                if (prizeType.equals(POINTSMEAL_TITLE)) {
                    prizeName = String.format("%s%d點", POINTSMEAL_TITLE, (json.isNull("AWARDS_POINT") == true ? 0 : json.getInt("AWARDS_POINT")));
                } else if (prizeType.equals(ECASHMEAL_TITLE)) {
                    prizeName = String.format("電子現金券%d元", json.isNull("AWARDS_ECASH") ? 0 : json.getInt("AWARDS_ECASH"));
                } else if (prizeType.equals(COUPONMEAL_TITLE)) {
                    prizeName = json.isNull("AWARDS_NAME") ? "" : json.getString("AWARDS_NAME");
                } else if (prizeType.equals(NONEWINMEAL_TITLE)) {
                    prizeName = NONEWINMEAL_TITLE;
                } else {
                    prizeName = "";
                }
                textView.setText(prizeName);
                awardsContainer.addView(prizeRow);
            }
        } catch (Exception e) {
            Log.e("Robin", "parse json data error reason = " + e);
        }

        backToTopButton.setOnClickListener((view) -> this.onBackToTopClick(view));

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setLeftVisibility(View.VISIBLE);
    }

    /**
     * Moves the rule request's Listener callbacks onto resultHandler, so both outcomes are handled
     * on that handler's looper. The success object is forwarded unchanged. On error, the payload
     * rather than obj becomes the message object, and resultHandler's failure branch does not read
     * it.
     */
    public class HandlerCallback implements Listener {
        int successWhat;
        int errorWhat;

        public HandlerCallback(int successCode, int errorCode) {
            successWhat = successCode;
            errorWhat = errorCode;
        }
        @Override
        public void onSuccess(Object obj) {
            Message msg = new Message();
            msg.what = successWhat;
            msg.obj = obj;
            resultHandler.sendMessage(msg);
        }
        @Override
        public void onError(Payload payload, Object obj) {
            Message msg = new Message();
            msg.what = errorWhat;
            msg.obj = payload;
            resultHandler.sendMessage(msg);
        }
    }
}
