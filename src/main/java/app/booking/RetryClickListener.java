/*
 * Handles the yes choice to keep shopping other styles. It clicks the order view again and stamps
 * the item's BOOKING_DATETIME, leaving the view's label unchanged.
 */
package app.booking;

import android.content.DialogInterface;

import java.util.HashMap;

import app.util.DialogUtil;

class RetryClickListener implements DialogInterface.OnClickListener {

    final BookingResultRunnable runnable;

    RetryClickListener(BookingResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // callOnClick runs the view's click listener directly, with no touch event.
        runnable.callback.view.callOnClick();
        HashMap<String, Object> item
                = (HashMap<String, Object>) runnable.callback.fragment.items.get(runnable.callback.position);
        item.put("BOOKING_DATETIME",
                DialogUtil.getCurrentDateTime());
    }
}
