/*
 * This is the retry button of the redeem error dialog. It calls redeemCoupon again with the id and
 * password kept by the originating RedeemCallback.
 */
package coupon;

import android.content.DialogInterface;

class RedeemRetryClick implements DialogInterface.OnClickListener {
    final RedeemErrorTask task;
    RedeemRetryClick(RedeemErrorTask ct) {
        this.task = ct;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.callback.fragment.redeemCoupon(task.callback.couponId, task.callback.password);
    }
}
