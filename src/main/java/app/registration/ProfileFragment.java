/*
 * Collects two typed values, checks that neither is empty and starts a member lookup by mobile
 * number, whose outcome comes back as a message to this fragment's handler. The send button trims
 * both fields, upper-cases the first and writes it back before validating. requestLogin then shows
 * progress, packs the values into a CardInfo set as the request's extra and starts the web
 * request. On success the handler hides progress and hands the CardInfo to the parent
 * HostFragment; on failure it shows the server message. The other buttons open a dial prompt,
 * advance the host, or clear stored user data and return home.
 */
package app.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pridera.tw.R;
import app.api.MemberIdRequest;
import app.callback2.Listener.Payload;
import app.main.HostFragment;
import app.network.MemberWebServiceRequest;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.ui2.UiUtils;
import app.ui2.ViewFormatter;
import app.user.UserInfo;
import network.CallbackHandler;

public class ProfileFragment extends Fragment {
    private EditText birthdayInput;
    private EditText phoneInput;

    /**
     * Receives the outcome of the lookup; the two what values must match those given to the
     * CallbackHandler in requestLogin, and any other value is ignored. Built with the no-argument
     * constructor, it delivers on the looper of the thread that creates the fragment.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2131296680) {
                activity.hideProgressDialog();
                onLoggedIn((CardInfo)msg.obj);
            } else if (msg.what == 2131296679) {
                activity.hideProgressDialog();
                onRequestFailed((Payload) msg.obj);
            }
        }
    };

    /**
     * Progress is shown on the activity field while the request uses the parameter; the only
     * caller passes the field, so they are the same object. The first value is stored as the
     * info's name.
     */
    private void requestLogin(Activity activity, String birthday, String phone) {
        this.activity.showProgress();

        final CardInfo info = new CardInfo();
        info.name = birthday;
        info.phone = phone;

        final CallbackHandler callbackHandler = new CallbackHandler(this.handler,
                2131296680, 2131296679);
        final MemberIdRequest request = new MemberIdRequest(activity, callbackHandler);
        request.setExtra(info);

        MemberWebServiceRequest.checkChaPiMemberByMobile(activity,
                request, phone, birthday).start();
    }

    private void onRequestFailed(Payload payload) {

        UiUtils.showFormattedMessageAndFinish(activity, false, payload.message, payload.code);
    }

    private void onLoggedIn(CardInfo info) {
        // A reply can arrive after the fragment is detached; without this check there would be no
        // parent host to cast and call.
        if (!isAdded()) return;
        HostFragment host = (HostFragment) getParentFragment();
        host.showCardResult(info, false);
    }

    /**
     * Set in onCreate; the handler and the click listener both use it, so they rely on onCreate
     * having run.
     */
    private BaseActivity activity;
    private ButtonHandler clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BaseActivity) getActivity();

        clickListener = new ButtonHandler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        final TextView tipText = (TextView) view.findViewById(R.id.tip_text);
        UiUtils.fitTextToLines(tipText, 12, 1);

        final TextView returnButton = (TextView) view.findViewById(R.id.return_home);
        final TextView noRememberButton = (TextView) view.findViewById(R.id.no_remember);
        final TextView sendButton = (TextView) view.findViewById(R.id.send_button);
        final TextView changeButton = (TextView) view.findViewById(R.id.change_button);
        returnButton.setOnClickListener(clickListener);
        noRememberButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);

        // Named for a birthday but bound to the name_input view; its text becomes the info's name.
        birthdayInput = (EditText) view.findViewById(R.id.name_input);
        phoneInput = (EditText) view.findViewById(R.id.phone_input);

        return view;
    }

    @Override
    public void onResume() {
        activity.hideToolbar();
        activity.setLeftVisibility(View.GONE);
        activity.setStatusBar(R.color.status_bar_color);

        super.onResume();
    }

    private class ButtonHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HostFragment host = (HostFragment) getParentFragment();

            switch (v.getId()) {
                case R.id.change_button:
                    // Any button of the choice dialog opens the rate dialog, and any button of
                    // that dialog opens the dialer at a fixed number; which is not checked at
                    // either level. ACTION_DIAL only fills in the number for the user to call.
                    DialogHelper.showChoiceDialog(activity, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.showRateDialog(activity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:030000000"));

                                    // call this function if you are calling from fragment
                                    startActivity(call);
                                }
                            });
                        }
                    });
                    break;
                case R.id.send_button:

                    // Both values are trimmed, but only the first is upper-cased and written back,
                    // so the field shows exactly what is sent. Example: "  ab c " becomes "AB C".
                    final String rawBirthday = birthdayInput.getText().toString().trim();
                    final String rawPhone = phoneInput.getText().toString().trim();
                    final String birthday = rawBirthday.toUpperCase();

                    birthdayInput.setText(birthday);

                    // The checks run in order, so with both fields empty only the name tip shows
                    // and no request starts.
                    if (birthday.isEmpty()) {
                        Toast.makeText(getContext(), R.string.tip_fill_name, Toast.LENGTH_SHORT).show();
                    } else if (rawPhone.isEmpty()) {
                        Toast.makeText(getContext(), R.string.tip_fill_phone, Toast.LENGTH_SHORT).show();
                    } else {
                        requestLogin(activity, birthday, rawPhone);
                    }
                    break;
                case R.id.return_home:
                    host.goNext();
                    break;
                case R.id.no_remember:
                    // Formatting state and stored user info are both reset before the host is sent
                    // home.
                    ViewFormatter.reset(activity);
                    // 清除快取
                    UserInfo.clearUserInfo(activity);
                    host.returnHome();
                    break;
            }
        }
    }
}
