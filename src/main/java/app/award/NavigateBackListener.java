/*
 * Dialog button handler that pops the collect fragment from its container once collecting has
 * succeeded.
 */
package app.award;

import android.content.DialogInterface;

class NavigateBackListener implements DialogInterface.OnClickListener{
    final ResponseRunnable responseRunnable;
    NavigateBackListener(ResponseRunnable responseRunnable_){
        responseRunnable = responseRunnable_;
    }
    public void onClick(DialogInterface dialogInterface, int i){
        responseRunnable.callback.fragment.parentContainer.popFragment();
    }
}
