package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {
    /**
     * Returns the builder unshown so callers can adjust it. Item taps go to actionGo; the listener
     * for okActionNameId only dismisses.
     */
    public static AlertDialog.Builder createAlertDialog(
            Activity activity,
            String[] items,
            int titleId,
            int okActionNameId,
            DialogInterface.OnClickListener actionGo) {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);

        alt_bld.setCancelable(true);
        alt_bld.setTitle(titleId);
        alt_bld.setItems(items, actionGo);
        alt_bld.setNegativeButton(okActionNameId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return alt_bld;
    }
}
