/*
 * Hides progress and shows a network dialog whose retry button resubmits the collect request
 * through RetryListener.
 */
package app.award;

import app.util.DialogUtil;

class FailureRunnable implements Runnable{
    final CollectCallback callback;
    FailureRunnable(CollectCallback callback_){
        callback = callback_;
    }
    public void run(){
        callback.fragment.host.hideProgressDialog();
        DialogUtil.createDialog(callback.fragment.getActivity(), "提示", "請確認您的網路連線狀態", "取消", "重試", null, new RetryListener(this)).show();
    }
}
