/*
 * Finishes a booking once the final booked message is confirmed. It turns the order view into a
 * non-clickable booked label and stamps the item with the booking time. It then asks the parent
 * HomeFragment to show the promo tabs for a fixed parsed link. It reaches the view, fragment and
 * list position through the BookingResultRunnable's callback.
 */
package app.booking;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pridera.tw.R;

import java.util.HashMap;

import app.promo.LinkParser;
import app.promo.LinkTarget;
import app.util.DialogUtil;

class BookedOkListener implements DialogInterface.OnClickListener {

    final BookingResultRunnable runnable;

    BookedOkListener(BookingResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Dropping the listener first means later taps on the view no longer run its former
        // action.
        runnable.callback.view.setOnClickListener(null);
        ((TextView) runnable.callback.view).setText("已預訂");

        runnable.callback.view.setBackground(
                ContextCompat.getDrawable(runnable.callback.fragment.host,
                R.drawable.btn_orange_rounded));

        // The cast assumes every entry in items is a string-keyed HashMap; the time is written
        // into that shared map in place.
        HashMap<String, Object> item
                = (HashMap<String, Object>) runnable.callback.fragment.items.get(runnable.callback.position);
        item.put("BOOKING_DATETIME",
                DialogUtil.getCurrentDateTime());

        LinkTarget linkTarget = LinkParser.parse("commodity/;1");

        runnable.callback.fragment.parentFragment.
                showPromoTabs(linkTarget);
    }
}
