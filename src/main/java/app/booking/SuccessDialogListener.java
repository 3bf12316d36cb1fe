/*
 * Handles the no choice to continuing by showing the final booked message. Its confirm button runs
 * the supplied confirmListener, which BookingResultRunnable sets to a BookedOkListener, so the
 * view is marked booked only after this second dialog.
 */
package app.booking;

import android.content.DialogInterface;

import app.util.DialogUtil;

class SuccessDialogListener implements DialogInterface.OnClickListener {

    final BookingResultRunnable runnable;
    final DialogInterface.OnClickListener confirmListener;

    SuccessDialogListener(BookingResultRunnable runnable,
                          DialogInterface.OnClickListener confirmListener) {
        this.runnable = runnable;
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        DialogUtil.createDialog(runnable.callback.fragment.host,
                "提示", "商品已預訂成功，請至「我的預訂」中確認",
                "確定",
                null, confirmListener,
                null
        ).show();
    }
}
