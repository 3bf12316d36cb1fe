/*
 * Shows a dialog that back and outside taps cannot close, and reports either the trimmed code with
 * the fixed type or a skip to the callback. setCallback must run before any button is tapped, and
 * show must run before clearInput, because both rely on fields that start null.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pridera.tw.R;

/**
 * Asks a new member for a promotion code. Submitting leaves the dialog open: the caller closes it
 * or clears the input once the server has answered.
 */
public class PhoneDialog {
    public interface DialogCallback {
        void onSubmit(int stage, String code);

        void onCancel();
    }

    /** The promotion type sent with the code. */
    private final int stage = 1;
    private final Activity activity;
    private DialogCallback callback;
    private EditText input;
    private AlertDialog dialog;

    public PhoneDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void show() {
        input = new EditText(activity);
        input.setHint(R.string.promo_code_hint);
        input.setSingleLine(true);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.promo_code_title)
                .setView(input)
                .setCancelable(false)
                .setNegativeButton(R.string.promo_code_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The skip button also closes the dialog, so the caller does not have to
                        // close it after onCancel.
                        callback.onCancel();
                    }
                })
                .setPositiveButton(R.string.promo_code_send, null)
                .show();
        // The positive click handler is replaced after show because the button exists only then;
        // this listener does not dismiss, so the dialog stays open after a submit.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSubmit(stage, input.getText().toString().trim());
            }
        });
    }

    public void closeDialog() {
        // Does nothing before show, or once the dialog has gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void clearInput() {
        input.setText("");
    }
}
