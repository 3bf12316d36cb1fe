/*
 * Retry button handler that resends the collect request with the password from the failed attempt.
 */
package app.award;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener{
    final FailureRunnable failureRunnable;
    RetryListener(FailureRunnable failureRunnable_){
        failureRunnable = failureRunnable_;
    }
    public void onClick(DialogInterface dialogInterface, int i){
        failureRunnable.callback.fragment.submitCollect(failureRunnable.callback.password);
    }
}
