package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
    /**
     * Returns the builder unshown so callers can adjust it. Item taps go to itemListener; the listener
     * for okActionNameId only dismisses.
     */
    public static AlertDialog.Builder createAlertDialog(
            Activity activity,
            String[] items,
            int titleId,
            int okActionNameId,
            DialogInterface.OnClickListener itemListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setTitle(titleId);
        builder.setItems(items, itemListener);
        builder.setNegativeButton(okActionNameId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder;
    }
}
