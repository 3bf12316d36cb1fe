package app.booking;

import android.content.DialogInterface;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.DialogUtil;

/**
 * Runs on the UI thread and chooses the dialog from the booking response.
 */
class BookingResultRunnable implements Runnable {

    final String json;
    final BookingCallback callback;

    BookingResultRunnable(BookingCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {

        JSONObject obj;

        try {

            // Hidden first, so the progress is gone even when parsing below throws.
            callback.fragment.host.hideProgressDialog();

            Log.e("PromoProdDetailFragment", "json = " + json);

            obj = new JSONObject(json);

            // A response without CODE ends here with no message.
            if (!obj.has("CODE"))
                return;

            // Any CODE other than 200 shows REASON and stops; the view keeps its current state.
            if (obj.getInt("CODE") != 200) {

                DialogUtil.createDialog(callback.fragment.getActivity(),
                        "提示", obj.getString("REASON"),
                        "確定",
                        null, null,
                        null
                ).show();

                return;
            }

            HashMap<String, Object> item = (HashMap<String, Object>) callback.fragment.items.get(callback.position);

            // bookedListener marks the view booked and navigates; successListener shows the final
            // booked message, whose confirm runs bookedListener; retry clicks the same view again.
            DialogInterface.OnClickListener bookedListener = new BookedOkListener(this);

                    /*
                    Shows the booking success message when the user does not continue.
                    */
            DialogInterface.OnClickListener successListener = new SuccessDialogListener(this, bookedListener);

            DialogInterface.OnClickListener retry = new RetryClickListener(this);

            // Only BOOKING_VALID 0 with a color or size other than "F" asks whether to keep choosing;
            // color and size both "F" or any other BOOKING_VALID go straight to the booked message.
            if (obj.getInt("BOOKING_VALID") == 0) {

                String msg;

                if (callback.color.equals("F") && callback.size.equals("F")) {
                    msg = "商品已預訂成功，請至「我的預訂」中確認";
                    Log.e("PromoProdDetailFragment", "After " + msg);
                    DialogUtil.createDialog(callback.fragment.host,
                            "提示", msg,
                            "確定",
                            null, bookedListener,
                            null
                    ).show();
                }
                else {
                    msg = "本款式已預定成功，是否繼續選購本商品其他款式？";
                    Log.e("PromoProdDetailFragment", "After 本款式已預定成功，是否繼續選購本商品其他款式");
                    DialogUtil.createDialog(callback.fragment.host,
                            "提示", msg,
                            "是",
                            "否", retry, successListener
                    ).show();
                }
            }
            else {

                String msg = "商品已預訂成功，請至「我的預訂」中確認";
                Log.e("PromoProdDetailFragment", "After " + msg);
                DialogUtil.createDialog(callback.fragment.host,
                        "提示", msg,
                        "確定",
                        null, bookedListener,
                        null
                ).show();
            }
        }
        catch (Exception e) {
            Log.e("PromoProdDetailFragment", "Get data error reason = " + e);
        }
    }
}
