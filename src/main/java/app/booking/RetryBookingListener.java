/*
 * Resubmits a failed booking with exactly the arguments kept in the BookingCallback, so retrying
 * shows progress again and sends the identical request.
 */
package app.booking;

import android.content.DialogInterface;

class RetryBookingListener implements DialogInterface.OnClickListener {

    final BookingCallback callback;

    RetryBookingListener(BookingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.fragment.submitBooking(callback.itemId,
                callback.view, callback.position,
                callback.additionId, callback.number,
                callback.color, callback.size);
    }
}
