/*
 * Settings screen whose menu rows all share one ServiceClickListener, which branches on the
 * clicked view's id to open web pages or fragments through the parent HomeFragment, start a dial
 * flow, open the store listing, or run the account-deletion flow. onCreate must run first: it
 * caches the host activity, the parent fragment and the listener that onCreateView then wires to
 * every row. The notification switch writes the preference to UserInfo and passes it on to
 * OneSignal. Account deletion is gated twice: users who are not logged in get an update dialog
 * that starts a new activity, while logged-in users must tick a consent box before a
 * dial-customer-service dialog appears.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.banner.BannerFragment;
import app.deeplink.HomeFragment;
import app.util.DialogUtil;
import app.promo.DialogHelper;
import app.ui.BaseActivity;
import app.user.UserInfo;
import com.pridera.tw.PrideRaActivity;
import com.pridera.tw.R;
import com.onesignal.OneSignal;

public class SettingsFragment extends Fragment {
    /**
     * Host activity; onResume changes its toolbar and status bar, and the deletion callback calls
     * its clickRightButton.
     */
    private BaseActivity host;
    /**
     * Parent fragment used for every navigation row; clicks on those rows need this fragment to be
     * nested inside a HomeFragment.
     */
    private HomeFragment navigator;
    private ServiceClickListener clickHandler;

    /**
     * Builds the consent dialog in code: a bold title, the notice text and an unticked consent box
     * stacked vertically, with the builder's negative and positive buttons below. The callback
     * gets onCancel when the user cancels, and onConfirm only once the box is ticked and the
     * positive button is pressed.
     */
    private void showDeleteDialog(Context context, AccountDeleteCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView messageTextView = new TextView(context);
        TextView title = new TextView(context);
        CheckBox checkBox = new CheckBox(context);

        Button cancelBtn = new Button(context);
        Button nextBtn = new Button(context);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts dp to pixels using the screen density; at density 2.0, 15.4dp gives 30.8, and
        // the int cast truncates that to 30.
        titleParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.4f, getResources().getDisplayMetrics());
        title.setLayoutParams(titleParams);
        title.setGravity(Gravity.CENTER);
        // The title size is converted from dp, not sp, so it ignores the user's font scale;
        // setting it with COMPLEX_UNIT_PX keeps the converted value from being scaled a second
        // time.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,19.1f, getResources().getDisplayMetrics());
        title.setTypeface(null, Typeface.BOLD);
        title.setText("刪除帳號");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 文字大小
        title.setTextColor(Color.parseColor("#000000")); // 文字顏色


        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);  // 8dp 換算成 px
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.7f, getResources().getDisplayMetrics());
        messageTextView.setLayoutParams(messageParams);

        messageTextView.setPadding(pad, 8, pad, 8);

        messageTextView.setGravity(Gravity.START);
        // The body size is converted from sp, so it follows the font scale; the check box reuses
        // it so both texts match.
        float messageTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        String htmlText = "您的會員帳號中可能尚有未使用之有價點數、電子現金券、COUPON…與會員消費紀錄，會員帳號經刪除後，將無法復原或申請補發，會員權益亦將依一併刪除無法繼續使用。<br/>";
        // The trailing <br/> adds a line break after the notice, which separates it from the check
        // box below.
        messageTextView.setText(Html.fromHtml(htmlText,Html.FROM_HTML_MODE_COMPACT));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize); // 文字大小
        messageTextView.setTextColor(Color.parseColor("#000000")); // 文字顏色

        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(checkParams);
        // The box starts unticked, so the user must tick it before confirming.
        checkBox.setChecked(false); // 初始状态为未选中
        checkBox.setText("我已閱讀且同意上述刪除帳號須知");
        checkBox.setBackgroundColor(ContextCompat.getColor(context, R.color.delete_check_background));
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize); // 文字大小
        checkBox.setTextColor(Color.BLACK); // 文字颜色
        checkBox.setButtonTintList(ColorStateList.valueOf(Color.BLACK));
        // Keeps nextBtn enabled exactly while the box is checked.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleNextButton(nextBtn,buttonView,isChecked));

        // A zero width with weight 1 on both buttons makes them split the row's width equally.
        LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        cancelBtn.setLayoutParams(cancelBtnParams);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(20);

        LinearLayout.LayoutParams nextBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        nextBtn.setLayoutParams(nextBtnParams);
        nextBtn.setText("下一步");
        nextBtn.setTextSize(20);
        nextBtn.setEnabled(false); // 初始禁用下一步按钮

        titleLayout.addView(title);
        mainLayout.addView(titleLayout);
        messageLayout.addView(messageTextView);
        messageLayout.addView(checkBox);
        mainLayout.addView(messageLayout);
        buttonLayout.addView(cancelBtn);
        buttonLayout.addView(nextBtn);

        builder.setView(mainLayout);
        builder.setTitle(null);
        // Not cancelable: the back key and touches outside the dialog do not close it, so it
        // closes only through its buttons.
        builder.setCancelable(false);
        // Cancel reports onCancel to the callback first and then closes the dialog.
        builder.setNegativeButton("取消", (dialog, which) -> cancelAccountDelete(callback, dialog, which));

        builder.setPositiveButton("下一步", (dialog, which) -> proceedAccountDelete(checkBox, callback, dialog, which));

        // show() has to run before getButton, because the dialog's buttons only exist once it has
        // been shown.
        AlertDialog alertDialog = builder.show();
        Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the positive button's click listener after show replaces the builder's handler,
        // which would dismiss the dialog on any click. With this listener, an unticked box keeps
        // the dialog open and shows a toast, and a ticked box calls onConfirm before dismissing.
        btn.setOnClickListener(new ServiceClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    callback.onConfirm();
                    alertDialog.dismiss();
                }else {
                    Toast.makeText(getContext(),"請勾選同意後繼續",Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(v -> cancelFromDialog(callback, alertDialog, v));
        nextBtn.setOnClickListener(v -> proceedFromDialog(callback, alertDialog, v));
    }

    private static void toggleNextButton(Button nextBtn, CompoundButton buttonView,
                                         boolean isChecked) {
        nextBtn.setEnabled(isChecked);
    }

    /**
     * Takes (DialogInterface, int) so it can serve as a builder button listener; `which` is not
     * read.
     */
    private static void cancelAccountDelete(
            AccountDeleteCallback callback,
            DialogInterface dialog,
            int which) {
        callback.onCancel();
        dialog.dismiss();
    }

    /**
     * Positive-button guard: if the box is unticked it shows a toast and returns without calling
     * onConfirm; otherwise it confirms and then dismisses.
     */
    private void proceedAccountDelete(
            CheckBox checkBox,
            AccountDeleteCallback callback,
            DialogInterface dialog,
            int which) {
        if (!checkBox.isChecked()) {
            Toast.makeText(getContext(), "同意後便可繼續", Toast.LENGTH_SHORT).show();
            return;
        }
        callback.onConfirm();
        dialog.dismiss();
    }

    /**
     * View-click form of cancel for a plain Button; it calls onCancel and then dismisses.
     */
    private static void cancelFromDialog(
            AccountDeleteCallback callback, AlertDialog alertDialog, View v) {
        callback.onCancel();
        alertDialog.dismiss();
    }

    /**
     * Confirms without reading the check box; it depends on nextBtn being enabled only while the
     * box is ticked.
     */
    private static void proceedFromDialog(
            AccountDeleteCallback callback, AlertDialog dialog, View v) {
        callback.onConfirm();
        dialog.dismiss();
    }

    /**
     * The default no-op onCancel means an implementer only has to supply onConfirm.
     */
    private interface CancelableAction {
        default void onCancel() {
        }
    }

    /**
     * Joins the cancel and confirm actions into the one callback type that showDeleteDialog
     * accepts.
     */
    interface AccountDeleteCallback extends CancelableAction, ConfirmableAction {
    }

    interface ConfirmableAction {
        void onConfirm();
    }

    /**
     * The stored value is read back after writing, and disablePush gets its negation, so it gets true when
     * notifications are off.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        UserInfo.setNotificationEnabled(host, isChecked);
        OneSignal.disablePush(!UserInfo.isNotificationEnabled(host));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // These casts throw ClassCastException if the activity is not a BaseActivity or the parent
        // is not a HomeFragment; navigator is null when the fragment has no parent.
        host = (BaseActivity) getActivity();
        navigator = (HomeFragment) getParentFragment();
        // A single listener instance serves every row; it is created here because onCreateView
        // registers it.
        clickHandler = new ServiceClickListener();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        view.findViewById(R.id.btnCustomerService).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnStoreNews).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnMetro).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnMyProfile).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnTerms).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnHelp).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnDeleteAccount).setOnClickListener(clickHandler);
        view.findViewById(R.id.btnVersion).setOnClickListener(clickHandler);

        TextView textView = (TextView) view.findViewById(R.id.tvVersion);
        // The version label is a fixed string; it is not read from the package info.
        textView.setText("V 5.0.5");
        Switch switchView = (Switch) view.findViewById(R.id.switchNotification);
        // Only the disabled case is applied here; when notifications are enabled, the switch keeps
        // the state set in the layout.
        if (!UserInfo.isNotificationEnabled(host)) {
            switchView.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so that sync does not call
        // onSwitchChanged and rewrite the stored value.
        switchView.setOnCheckedChangeListener((buttonView, isChecked)-> onSwitchChanged(buttonView, isChecked));
        return view;
    }

    @Override
    public void onResume() {

        // Hides the left toolbar control, which the terms page shows, and sets the status bar,
        // toolbar and title on every resume, because other pages change them.
        host.setLeftVisibility(View.INVISIBLE);
        host.setStatusBar(R.color.settings_status_bar);
        host.showToolbar();
        host.setTitleResource(R.string.settings_title);

        super.onResume();
    }

    /**
     * An inner class, so it can reach the fragment's host, its navigator and startActivity; its
     * private helpers match the (DialogInterface, int) shape of dialog listeners.
     */
    class ServiceClickListener implements View.OnClickListener {
        private void callCustomerService(DialogInterface dialog, int which) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent intent = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:0312345678")
            );
            startActivity(intent);
        }
        private void confirmCall(DialogInterface dialog, int which) {
            // Shows a second dialog from DialogHelper before dialing; callCustomerService runs as
            // that dialog's callback.
            DialogHelper.showRateDialog(host, this::callCustomerService);
        }
        private void openMainActivity(DialogInterface dialog, int which) {
            Intent intent = new Intent(requireContext(), PrideRaActivity.class);
            intent.putExtra("skipLauncher", "skipLauncher");
            startActivity(intent);
        }
        @Override
        public void onClick(View view) {

            final int id = view.getId();
            if (id == R.id.btnCustomerService) {
                // The negative listener is null, so "取消" only closes the dialog. The positive
                // button goes through confirmCall, then the rate dialog, and only then to the
                // dialer.
                AlertDialog alertDialog = DialogUtil.createDialog(
                        getActivity(),
                        "提示",
                        "將撥打電話給客服 接通後請轉9",
                        "取消",
                        "撥打客服",
                        null,
                        this::confirmCall
                );
                alertDialog.show();
            } else if (id == R.id.btnStoreNews) {
                navigator.showWebPage("https://www.mall.example/newweb/location.html");
            } else if (id == R.id.btnMetro) {
                navigator.showWebPage("https://www.mall.example/newweb/home.aspx");
            } else if (id == R.id.btnMyProfile) {
                navigator.showMetro();
            } else if(id == R.id.btnTerms){
                BannerFragment bannerFragment = new BannerFragment();
                // The terms row pushes a new BannerFragment through the parent's addFragment,
                // passing true.
                navigator.addFragment(bannerFragment, true);
            } else if (id == R.id.btnHelp) {
                navigator.showHelp();
            } else if (id == R.id.btnDeleteAccount) {
                // Users who are not logged in get the update dialog, whose callback starts the
                // main activity; only logged-in users reach the deletion notice.
                if (!UserInfo.isLoggedIn(requireContext())) {
                    DialogHelper.showUpdateDialog(requireContext(), this::openMainActivity);
                } else {
                    // In this callback, onConfirm opens the same customer-service dialog as the
                    // first row, and both that dialog's cancel button and onCancel call
                    // host.clickRightButton.
                    showDeleteDialog(requireContext(), new AccountDeleteCallback() {
                        private void onNegativeClick(DialogInterface dialog, int which) {
                            callHostRightButton();
                        }

                        private void dialCustomerService(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:0312345678")
                            );
                            startActivity(intent);
                        }

                        private void onPositiveClick(DialogInterface dialog, int which) {
                            DialogHelper.showRateDialog(host, this::dialCustomerService);
                        }

                        @Override
                        public void onConfirm() {
                            AlertDialog alertDialog = DialogUtil.createDialog(
                                    getActivity(),
                                    "提示",
                                    "將撥打電話給客服 接通後請轉9",
                                    "取消",
                                    "撥打客服",
                                    this::onNegativeClick,
                                    this::onPositiveClick
                            );
                            alertDialog.show();
                        }

                        @Override
                        public void onCancel() {
                            callHostRightButton();
                        }

                        void callHostRightButton() {
                            host.clickRightButton();
                        }
                    });
                }
            } else if (id == R.id.btnVersion) {
                Uri uri = Uri.parse("market://details?id=" + "com.example.mall");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it;
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a new task instead of
                // reusing an existing one.
                marketIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                // On a device with no app for the market: scheme, startActivity throws
                // ActivityNotFoundException, and the catch retries with the store's web page.
                try {
                    startActivity(marketIntent);
                }
                catch (ActivityNotFoundException e) {
                    Intent marketFallbackIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.mall"));
                    startActivity(marketFallbackIntent);
                }
            }
        }
    }
}
