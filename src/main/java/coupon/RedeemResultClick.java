/*
 * This is the confirm button of the redeem success dialog, and it only asks the parent listener to
 * refresh.
 */
package coupon;

import android.content.DialogInterface;

class RedeemResultClick implements DialogInterface.OnClickListener {
    final RedeemResultTask task;
    RedeemResultClick(RedeemResultTask ct) {
        this.task = ct;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.callback.fragment.listener.refresh();
    }
};
