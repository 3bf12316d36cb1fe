/*
 * Runs on the UI thread after a failed redeem request: hides the progress dialog, then offers a
 * retry dialog wired to RedeemRetryClick.
 */
package coupon;

import app.util.DialogUtil;

class RedeemErrorTask implements Runnable {
    final RedeemCallback callback;
    RedeemErrorTask(RedeemCallback cb) {
        callback = cb;
    }
    @Override
    public void run() {
        callback.fragment.host.hideProgressDialog();
        DialogUtil.buildDialog(callback.fragment.getActivity(), "提示", "請確認您的網路連線狀態",
                "取消", "重試", null,
                new RedeemRetryClick(this)).show();
    }
};
