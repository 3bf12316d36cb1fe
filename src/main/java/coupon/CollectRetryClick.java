/*
 * This is the retry button of the collect error dialog. It calls collectCoupon again with the
 * coupon id kept in the originating CollectCallback.
 */
package coupon;

import android.content.DialogInterface;

class CollectRetryClick implements DialogInterface.OnClickListener {
    final CollectErrorTask task;
    CollectRetryClick(CollectErrorTask ct) {
        this.task = ct;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.callback.fragment.collectCoupon(task.callback.couponId);
    }
}
