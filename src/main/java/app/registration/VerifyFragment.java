/*
 * Runs phone verification with a locally generated code, plus a promotion-code step when verified
 * is true, then marks the user logged in and returns home. On creation it asks the user to confirm
 * the stored phone number. Confirming generates a four-digit code, sends it to that phone and
 * records a re-send deadline one day ahead. The send button compares the typed code with
 * verifyCode and, on a match, reports the app status to the server; the shared handler routes that
 * reply and the promotion-code reply to their outcome methods. The successful paths and a
 * cancelled promotion dialog all end in finishVerification, while server failures show the payload
 * message through UiUtils.
 */
package app.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridera.tw.R;
import app.analytics.Analytics;
import app.api.ResultOnlyRequest;
import app.api.ResultPassThroughRequest;
import app.callback2.Listener.Payload;
import org.joda.time.DateTime;
import app.dialog.PhoneDialog;
import app.main.HostFragment;
import app.network.MemberWebServiceRequest;
import app.network.VerifyCodeRequest;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.user.UserInfo;
import network.CallbackHandler;

public class VerifyFragment extends Fragment {
    private final int stage = 1;
    private EditText codeInput;
    private String verifyCode;

    /**
     * Chooses what follows a successful status update: true opens the promotion-code dialog, false
     * finishes at once. Nothing in this class sets it, so it stays false unless set from outside.
     */
    public boolean verified = false;

    TrustManager[] trustManagers = createDefaultTrustManagers();

    // Platform's default trust managers; the field that holds them is not used in this class
    private static TrustManager[] createDefaultTrustManagers() {
        // Initialising with a null KeyStore loads the platform's default trusted certificates; a
        // GeneralSecurityException yields an empty array instead, so it does not stop the fragment
        // being built.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            return new TrustManager[0];
        }
    }

    private void showVerifyDialog() {
        // Assigns the dialog field that clearDialogInput and handleResponse later dereference, so
        // those rely on this method having run first.
        dialog = new PhoneDialog(getActivity());
        dialog.setCallback(new PhoneDialog.DialogCallback() {
            // The stage parameter supplied by the dialog hides the stage field and is sent as a
            // decimal string, e.g. 1 becomes "1", together with the stored id number and the typed
            // code.
            @Override
            public void onSubmit(int stage, String code) {
                activity.showProgress();    // Loader

                // Success delivers the parsed JSON to handleResponse; failure delivers a Payload
                // to showRequestError.
                final CallbackHandler callbackHandler = new CallbackHandler(VerifyFragment.this.handler,
                        2131296840, 2131296845);

                final ResultPassThroughRequest request = new ResultPassThroughRequest(activity, callbackHandler);

                MemberWebServiceRequest.checkPromotionNo(activity, request,
                        UserInfo.getIdNumber(activity), String.format("%d", stage), code).start();
            }

            @Override
            public void onCancel() {
                // Cancelling still counts as finishing: the user is marked logged in and sent
                // home.
                dialog.closeDialog();
                finishVerification();
            }
        });
        
        dialog.show();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two independent chains: the first handles the status-update reply from
            // requestVerification, the second the promotion-code reply and the other outcomes. All
            // the codes differ, so a message triggers at most one method.
            if (msg.what == 2131296852) {

                // Progress is hidden here only for the dialog branch, because finishVerification
                // hides it itself.
                if (verified) {
                    activity.hideProgressDialog();
                    showVerifyDialog();
                } else {
                    finishVerification();
                }
            } else if (msg.what == 2131296851) {
                showServerError((Payload)msg.obj);
            }

            if (msg.what == 2131296840) {
                JSONObject result = (JSONObject) msg.obj;

                handleResponse(result);
            } else if (msg.what == 2131296761) {
                clearDialogInput();
            } else if (msg.what == 2131296846) {
                handleSuccess();
            } else if (msg.what == 2131296845) {
                showRequestError((Payload) msg.obj);
            }
        }
    };

    private PhoneDialog dialog = null;

    private void requestVerification() {
        activity.showProgress();

        final String userId = UserInfo.getIdNumber(activity);

        Log.e("CMF", "idNum = " + userId);

        // Success goes to the verified check in handleMessage, failure to showServerError.
        final CallbackHandler callbackHandler = new CallbackHandler(this.handler,
                2131296852, 2131296851);
        final ResultOnlyRequest request = new ResultOnlyRequest(activity, callbackHandler);

        MemberWebServiceRequest.updateChaPiMemberAppStatus(activity, request, userId).start();
    }

    private void showServerError(Payload payload) {
        activity.hideProgressDialog();

        UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
    }

    /**
     * Progress is hidden, the event sent and the logged-in flag stored even if the fragment is no
     * longer added; only the step back home needs the parent host.
     */
    private void finishVerification() {
        activity.hideProgressDialog();

        // 送出 Analytics 事件
        Analytics.getInstance().send();

        // 儲存跳轉狀態至 UserInfo
        UserInfo.setLoggedIn(activity, true);

        // 跳轉至首頁
        if (isAdded()) ((HostFragment) getParentFragment()).returnHome();
    }

    /**
     * Called from onCreate before any view exists and again from the change button; it needs only
     * the activity field.
     */
    private void showConfirmDialog() {
        final String phone = UserInfo.getPhoneNumber(activity);

        DialogHelper.showMessageDialog(activity, phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int which) {

                // Positive sends a new code if a network is available; negative leads through two
                // dialogs to the dialer; any other button does nothing.
                if(which == DialogInterface.BUTTON_POSITIVE){
                    if (UiUtils.isNetworkAvailable(activity)) {
                        sendVerifyCode();

                        DialogHelper.showAutoDismissDialog(activity);

                        // 記錄重送時間
                        final DateTime tomorrow = DateTime.now().plusDays(1);
                        // The stored value is the send time plus one day, which the change button
                        // reads as a deadline. Example: for a code sent at 10:00, the value is
                        // 10:00 the next day, and a change click before then shows an alert
                        // instead of re-sending.
                        UserInfo.setLastVerifiedTime(activity, tomorrow.getMillis());
                    } else {
                        DialogHelper.showToast(activity);
                    }
                }else if(which == DialogInterface.BUTTON_NEGATIVE){
                    DialogHelper.showConfirmDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.showRateDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent call = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:030000000"));

                                    // call this function if you are calling from fragment
                                    startActivity(call);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void clearDialogInput() {
        dialog.clearInput();
    }

    private void handleResponse(JSONObject result) {
        activity.hideProgressDialog();
        // A missing or non-boolean Result throws JSONException, which is swallowed: progress is
        // already hidden and the dialog stays open with its input intact. False clears the input
        // for another try; true closes the dialog and finishes.
        try {
            boolean validPromoCode = result.getBoolean("Result");

            if (validPromoCode) {
                dialog.closeDialog();
                finishVerification();
            } else {
                clearDialogInput();
            }
        } catch (JSONException e) {
            // pass through
        }
    }

    private void showRequestError(Payload payload) {
        activity.hideProgressDialog();

        UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
    }

    private void handleSuccess() {
        activity.hideProgressDialog();

        finishVerification();
    }

    private void sendVerifyCode() {
        final String phone = UserInfo.getPhoneNumber(activity);
        // nextInt(10000) gives 0 to 9999, and %04d pads it to four digits, e.g. 7 becomes "0007";
        // verifyCode keeps it for the send button to compare against.
        int randomNumber = new SecureRandom().nextInt(10000);
        verifyCode = String.format(Locale.getDefault(), "%04d", randomNumber);

        // Built with no callback handler, so the result of sending never reaches this fragment's
        // handler.
        final app.api.VerifyCodeRequest request = new app.api.VerifyCodeRequest(activity, null);

        VerifyCodeRequest.sendVerifyCode(activity, request, verifyCode, phone).start();
    }

    private BaseActivity activity;
    private ClickHandler clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before showConfirmDialog below, which reads the stored phone through it.
        activity = (BaseActivity) getActivity();

        clickListener = new ClickHandler();

        showConfirmDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);

        codeInput = (EditText) view.findViewById(R.id.code_input);
        final TextView sendButton = (TextView) view.findViewById(R.id.send_button);
        final TextView rateButton = (TextView) view.findViewById(R.id.rate_button);
        final TextView changeButton = (TextView) view.findViewById(R.id.change_button);

        sendButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onResume() {
        // Unlike the profile screen, this one shows the toolbar with its left control and sets its
        // own title on each resume.
        activity.setLeftVisibility(View.VISIBLE);
        activity.setStatusBar(R.color.top_bg_color);
        activity.showToolbar();
        activity.setTitleResource(R.string.title_verify);

        super.onResume();
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_button:
                    if (UiUtils.isNetworkAvailable(activity)) {
                        activity.showProgress();

                        // 延遲
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                activity.hideProgressDialog();

                                // The typed text is compared untrimmed, so a trailing space makes
                                // it wrong. Before any code has been sent, verifyCode is null and
                                // every non-empty entry counts as wrong.
                                final String code = codeInput.getText().toString();

                                if (code.isEmpty()) {
                                    Toast.makeText(activity, R.string.tip_code, Toast.LENGTH_SHORT).show();
                                } else if (code.equals(verifyCode)) {

                                    // The verified flag is stored right after the status request
                                    // starts, without waiting for its reply.
                                    requestVerification();

                                    UserInfo.setVerified(getContext(), true);
                                } else {
                                    Toast.makeText(activity, R.string.tip_code_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 1000);
                    } else {
                        DialogHelper.showToast(activity);
                    }
                    break;
                case R.id.rate_button:
                    DialogHelper.showConfirmDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.showRateDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent call = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:030000000"));

                                    // call this function if you are calling from fragment
                                    startActivity(call);
                                }
                            });
                        }
                    });
                    break;
                case R.id.change_button:
                    // -1 means a code was never sent, so the confirm dialog opens directly.
                    // Otherwise a stored deadline still in the future shows an alert, and one
                    // already passed lets the user send again.
                    final long last = UserInfo.getLastVerifiedTime(activity);

                    if (last == -1L) {  // 從未驗證
                        showConfirmDialog();
                    } else {
                        if ((new DateTime(last).isAfterNow())) {
                            // 啟動提示
                            DialogHelper.showAlert(activity);
                        } else {
                            showConfirmDialog();
                        }
                    }
                    break;
            }
        }
    }
}
