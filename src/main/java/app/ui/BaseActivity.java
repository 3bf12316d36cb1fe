/*
 * Base activity that owns a header made of a title and left and right buttons, plus a single
 * progress dialog for its fragments. bindButtons must run first to find those views; until then
 * the title and left-button setters do nothing. The buttons forward taps to replaceable listeners,
 * so fragments can change the handlers without binding the views again. Only one progress dialog
 * is kept at a time: showProgressDialog builds one when none is showing, and hideProgressDialog
 * dismisses it and drops it. Permission results are passed on to every attached fragment.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import tw.evsaria.ui.FeedbackImageButton;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog = null;
    protected ItemSetHolder state = null;
    protected BackPressHandler listener = null;
    protected View.OnClickListener leftClickListener, rightClickListener;

    private TextView titleView;
    private FeedbackImageButton leftButton;
    private FeedbackImageButton rightButton;

    private ProgressDialog createProgressDialog(Context context) {
        return this.createProgressDialogWithMessage(context, context.getString(StringIds.loadingMessageId));
    }

    private ProgressDialog createProgressDialogWithMessage(Context context, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        // Not cancellable, so the back key does not close it; only hideProgressDialog or a direct
        // dismiss does.
        progress.setCancelable(false);
        return progress;
    }

    public void hideToolbar() {
        // getSupportActionBar must be non-null here, so the theme has to provide an action bar.
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }

    public void bindButtons(View parent, int titleId, int leftButtonId, int rightButtonId) {
        titleView = parent.findViewById(titleId);
        leftButton = parent.findViewById(leftButtonId);
        // Reads leftClickListener at tap time, so a listener set later through
        // setLeftClickListener takes effect without binding again.
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });

        rightButton = parent.findViewById(rightButtonId);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
        });
    }

    public void setListener(BackPressHandler listener) {
        this.listener = listener;
    }

    public void setStatusBar(int colorResId) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorResId));
    }

    public void setLeftVisibility(int visibility) {
        if (leftButton != null) {
            leftButton.setVisibility(visibility);
        }
    }

    public void setTitleResource(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setClickListeners(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        setLeftClickListener(leftListener);
        setRightClickListener(rightListener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }

    public void showProgress() {
        showProgressDialog(null);
    }

    public void showProgressDialog(String message) {
        // Does nothing while a dialog is already showing, even if the message differs; a dismissed
        // or never-created dialog is replaced by a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (message == null) {
                progressDialog = createProgressDialog(this);
            } else {
                progressDialog = createProgressDialogWithMessage(this, message);
            }
            progressDialog.show();
        }
    }

    /**
     * The progress dialog itself, made with the default loading text when none is there.
     */
    public ProgressDialog getLoader() {
        // The dialog made here is not shown; a later showProgressDialog replaces it, because it is
        // not showing.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(this);
        }
        return progressDialog;
    }

    public void showToolbar() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each non-null fragment gets the same arguments, whatever requestCode it used.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public void clickRightButton() {
        // rightButton is used directly, so bindButtons must have run before this is called.
        if (rightClickListener != null) {
            rightButton.callOnClick();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Clearing the field lets the next showProgressDialog build a dialog with its own
            // message.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
