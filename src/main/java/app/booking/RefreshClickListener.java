/*
 * Dialog button handler that, once a cancel succeeds, asks the fragment's homeFragment to refresh.
 */
package app.booking;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener {

    final CancelCallback cancelCallback;

    RefreshClickListener(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reaches homeFragment through the callback's fragment.
        cancelCallback.fragment.homeFragment.refresh();
    }
}
