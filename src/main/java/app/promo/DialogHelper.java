/*
 * Static builders for the app's alert dialogs: a promo image pop-up that routes taps to in-app
 * screens, plus confirmation, choice, error, auto-dismissing and configurable detail or text
 * dialogs. Most of them inflate a layout, fill its title and message through the inflate helpers,
 * then hand the view to UiUtils to show. In those helpers -1 or null means leave that view as the
 * layout defines it. Several dialogs are made non-cancelable, so only their own buttons or a timer
 * close them.
 */
package app.promo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.Analytics;
import app.deeplink.HomeFragment;
import app.deeplink.HomeFragment2;
import app.deeplink.PageRecord;
import app.ui2.UiUtils;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DialogHelper {

    /**
     * The promo click handler reads this static at tap time, so it routes through whichever router
     * the most recent showPromoDialog call stored.
     */
    protected static HomeFragment navigator;

    /**
     * Title-less variant: passes -1, so no title string is looked up.
     */
    private static View inflateWithMessageId(Context context, int layoutId, int messageId) {
        return inflateWithTitleAndMessage(context, layoutId, -1, messageId);
    }

    /**
     * Each id is resolved to a string only when it isn't -1. A skipped id becomes null, which
     * inflateWithText treats as leaving that view untouched.
     */
    private static View inflateWithTitleAndMessage(Context context, int layoutId, int titleId, int messageId) {
        String title = null;
        String message = null;
        if (titleId != -1) {
            title = context.getString(titleId);
        }
        if (messageId != -1) {
            message = context.getString(messageId);
        }
        return inflateWithText(context, layoutId, title, message);
    }

    private static View inflateWithText(Context context, int layoutId, String title, String message) {
        // A layout given a non-null title must contain txt_title, and one given a non-null message
        // must contain txt_msg.
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        if (title != null) {
            TextView titleView = (TextView) content.findViewById(R.id.txt_title);
            titleView.setText(title);
        }
        if (message != null) {
            TextView messageView = (TextView) content.findViewById(R.id.txt_msg);
            messageView.setText(message);
        }
        return content;
    }

    /**
     * Example: body "text" shows record.date in a plain message dialog, and any other body builds
     * the promo image dialog. For that second branch the context must be a HomeActivity, because
     * its content router is fetched by cast. Returns true on every path that completes.
     */
    public static boolean showPromoDialog(final Context context, final PageRecord record) {
        if (record.body.equals("text")) {
            UiUtils.showMessageDialog(context, null, record.date, false, null);
        }
        else {
            navigator = ((HomeActivity) context).getContentRouter();
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_promo, null);
            final AlertDialog dialog = UiUtils.showAlertDialogWithView(context, content, -1, -1, -1, null);
            // With the window background removed, only the inflated layout's own drawing is
            // visible.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.setCancelable(false);
            // With no image URL, the image view is neither loaded nor clickable, so only the close
            // button acts.
            if (record.author != null) {
                ImageView view = (ImageView) content.findViewById(R.id.image_view);
                ImageLoader loader = UiUtils.getImageLoader(context);
                DisplayImageOptions options = UiUtils.createDisplayOptions(ImageScaleType.EXACTLY_STRETCHED);
                loader.displayImage(record.author, view, options);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click tracking runs before the route check, so a body that matches no
                        // case below is still recorded.
                        if (record.subtitle != null) {
                            Analytics.getInstance().trackClick(record.subtitle);
                        }
                        // Each recognised body opens a screen with record.link, except three.
                        // mealList takes no argument, and option_card opens the static
                        // announcement from HomeFragment2. herf takes the text after the first ';'
                        // in record.date, so "x;y" opens y.
                        switch (record.body) {

                            case "memberActivity":
                                navigator.showAwards(record.link);
                                break;

                            case "activity":
                                navigator.showMessages(record.link);
                                break;
                            case "commodity":
                                navigator.showPromoTabs(record.link);
                                break;
                            case "commodity_classify":
                                navigator.showPromoTabs(record.link);
                                break;
                            case "mealList":
                                navigator.showDiningTabs();
                                break;

                            case "option_card":
                                navigator.showWebPage(HomeFragment2.announcement);
                                break;
                            case "dm":
                                navigator.showCalendarEditor(record.link);
                                break;

                            case "herf":
                                // A date with no ';' makes split return one element, and the [1]
                                // index throws.
                                navigator.showWebPageWithToolbar(record.date.split(";")[1]);
                                break;
                            case "couponList":
                                navigator.showCouponTabs(record.link);
                                break;
                            // An unmatched body returns before dismiss, leaving the dialog open.
                            default:
                                return;
                        }
                        dialog.dismiss();
                    }
                });
            }
            final ImageButton button = (ImageButton) content.findViewById(R.id.btn_close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The visibility change runs 2000 ms later through the button's handler; until then
            // the button keeps whatever visibility the layout gives it.
            button.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
        return true;
    }

    /**
     * The title comes from confirm_text and the message is the caller's string. The same listener
     * receives both buttons' clicks, so it must tell them apart by its which argument.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        View content = inflateWithText(context, R.layout.dialog_checkin_error, context.getString(R.string.confirm_text), message);
        AlertDialog dialog = UiUtils.showAlertDialogWithTwoListeners(
                context,
                content,
                -1,
                R.string.btn_text_no,
                R.string.btn_text_yes,
                listener,
                listener
        );
        // Non-cancelable: back presses and outside touches don't close it, leaving the dialog's
        // buttons as the way out.
        dialog.setCancelable(false);
    }

    public static void showConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        View content = inflateWithTitleAndMessage(context, R.layout.dialog_checkin_confirm, -1, R.string.checkin_confirm);
        AlertDialog dialog = UiUtils.showAlertDialogWithView(context, content, -1, R.string.title_check_in, R.string.checkin_confirm_btn, listener);
        dialog.setCancelable(false);
    }

    /**
     * Each null text argument hides its view, while a null button label keeps the layout's text.
     * highlight tints layout_timezone, and blue recolours the title only when heading is non-null.
     * divider false hides the divider, and button2Visible false hides the cancel button.
     */
    public static AlertDialog createDetailDialog(
            Context context,
            String heading,
            String line1,
            String line2,
            String line3,
            String button1,
            String button2,
            boolean highlight,
            boolean divider,
            boolean button2Visible,
            boolean blue
    ) {
        // Both ids are -1, so nothing is filled here; every view is looked up on the dialog below
        // instead.
        View content = inflateWithTitleAndMessage(context, R.layout.dialog_detail, -1, -1);
        final AlertDialog dialog = UiUtils.showAlertDialogWithView(context, content, -1, -1, -1, null);
        LinearLayout area = (LinearLayout) dialog.findViewById(R.id.layout_timezone);
        TextView title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView top = (TextView) dialog.findViewById(R.id.txt_top);
        TextView middle = (TextView) dialog.findViewById(R.id.txt_middle);
        TextView bottom = (TextView) dialog.findViewById(R.id.txt_bottom);
        TextView div = (TextView) dialog.findViewById(R.id.divide_item);
        final Button okButton = (Button) dialog.findViewById(R.id.btn_submit);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        dialog.setCancelable(false);
        // With a transparent window background, only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (highlight) {
            area.setBackgroundColor(Color.parseColor("#ffc47c"));
        }
        if (heading != null) {
            title.setText(heading);
            if (blue) {
                title.setTextColor(context.getResources().getColor(R.color.content_blue));
            }
        }
        else {
            title.setVisibility(View.GONE);
        }
        if (line1 != null) {
            top.setText(line1);
        }
        else {
            top.setVisibility(View.GONE);
        }
        if (line2 != null) {
            middle.setText(line2);
        }
        else {
            middle.setVisibility(View.GONE);
        }
        if (line3 != null) {
            bottom.setText(line3);
        }
        else {
            bottom.setVisibility(View.GONE);
        }
        if (!divider) {
            div.setVisibility(View.GONE);
        }
        if (button1 != null) {
            okButton.setText(button1);
        }
        if (button2 != null) {
            cancelButton.setText(button2);
        }
        if (!button2Visible) {
            cancelButton.setVisibility(View.GONE);
        }
        // Only the cancel button gets a click listener in this method; btn_submit gets just its
        // label.
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        return dialog;
    }

    /**
     * A textSize of -1 keeps the layout's size, and any other value is applied in sp, so 16 gives
     * 16sp. A null title hides txt_title, and center true centres the message.
     */
    public static AlertDialog createTextDialog(Context context, String title, String message, int textSize, boolean center) {
        View content = inflateWithText(context, R.layout.dialog_message_simple, title, message);
        final AlertDialog dialog = UiUtils.showAlertDialogWithView(context, content, -1, -1, -1, null);
        TextView messageView = (TextView)dialog.findViewById(R.id.txt_msg);
        if (title == null) {
            TextView titleView = (TextView)dialog.findViewById(R.id.txt_title);
            titleView.setVisibility(View.GONE);
        }
        if (center) {
            messageView.setGravity(Gravity.CENTER);
        }
        if (textSize != -1) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        dialog.setCancelable(false);
        // Like the promo close button, the dismiss button's visibility is set to VISIBLE 2000 ms
        // after creation.
        final Button button = (Button)content.findViewById(R.id.btn_dismiss);
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        button.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                    }
                },
                2000
        );
        return dialog;
    }

    public static void showChoiceDialog(Context context, DialogInterface.OnClickListener listener) {
        View content = inflateWithTitleAndMessage(context, R.layout.dialog_checkin_check, R.string.no_detected_title, R.string.no_detected_details);
        // Left cancelable, so back or an outside touch can close it without the listener being
        // called.
        UiUtils.showAlertDialogWithView(context, content, -1, R.string.already_checkin, R.string.activity_check_in, listener);
    }

    public static void showToast(Context context) {
        UiUtils.showMessage(context, null, context.getString(R.string.checkin_input_error));
    }

    public static void showUpdateDialog(Context context, DialogInterface.OnClickListener listener) {
        View content = inflateWithTitleAndMessage(context, R.layout.dialog_update_check, R.string.version_check, R.string.version_message);
        UiUtils.showAlertDialogWithView(context, content, -1, R.string.btn_text_cancel, R.string.btn_text_update, listener);
    }

    public static void showRateDialog(Context context, DialogInterface.OnClickListener listener) {
        View content = inflateWithTitleAndMessage(context, R.layout.dialog_rate_check, R.string.rate_check_title, R.string.rate_check_message);
        UiUtils.showAlertDialogWithView(context, content, -1, R.string.btn_text_rate_cancel, R.string.btn_text_rate, listener);
    }

    /**
     * Network and server errors share one pattern: a message resource and the close_text label
     * handed straight to UiUtils.showAlertDialog.
     */
    public static void showNetworkError(Context context) {
        UiUtils.showAlertDialog(context, R.string.no_network_text, R.string.close_text, -1, null);
    }

    public static void showServerError(Context context) {
        UiUtils.showAlertDialog(context, R.string.no_server_text, R.string.close_text, -1, null);
    }

    public static void showAutoDismissDialog(Context context) {
        View content = inflateWithTitleAndMessage(context, R.layout.dialog_checkin_success, R.string.checkin_success_title, R.string.checkin_success_details);
        final AlertDialog dialog = UiUtils.showAlertDialogWithView(context, content, -1, -1, -1, null);
        // Non-cancelable, so this dialog closes through dismissAfterDelay about 2000 ms later.
        dialog.setCancelable(false);
        dismissAfterDelay(dialog, 2000);
    }

    public static void showAlert(Context context) {
        View content = inflateWithMessageId(context, R.layout.dialog_payment_alert, R.string.delete_confirmation);
        UiUtils.showAlertDialogWithView(context, content, -1, -1, R.string.btn_text_yes, null);
    }

    /**
     * The interval equals the total duration and onTick is empty, so the only effect is one
     * dismiss after delay ms; 2000 gives a dismiss about 2 s after start. The timer holds its own
     * reference to the dialog until then.
     */
    private static void dismissAfterDelay(final AlertDialog dialog, long delay) {
        new CountDownTimer(delay, delay) {

            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public void onTick(long interval) {
                // not used
            }
        }.start();
    }
}
