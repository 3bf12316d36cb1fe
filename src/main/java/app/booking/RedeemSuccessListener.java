/*
 * Marks one row as redeemed once the user confirms the success alert. It changes the redeem view's
 * text and background, removes the click listeners from the row's redeem and action views, and
 * sets REDEEM to 1 in that row's item map. Views and data are looked up by the position stored
 * when the request was sent.
 */
package app.booking;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pridera.tw.R;

import java.util.HashMap;

class RedeemSuccessListener implements DialogInterface.OnClickListener {

    final RedeemCallback redeemCallback;
    final int position;

    RedeemSuccessListener(RedeemCallback redeemCallback, int position) {
        this.redeemCallback = redeemCallback;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter's view for this position is cast to TextView; it must be a TextView or the
        // cast throws.
        TextView buttonText = (TextView) redeemCallback.fragment.presaleAdapter.getRedeemView(position);
        buttonText.setText("已完成取貨結帳");
        buttonText.setBackground(ContextCompat.getDrawable(redeemCallback.fragment.host, R.drawable.shape_green_button));
        // Clearing the listeners stops the row from sending another redeem or cancel.
        buttonText.setOnClickListener(null);

        TextView cancelView = (TextView)redeemCallback.fragment.presaleAdapter.getActionView(position);
        cancelView.setOnClickListener(null);
        HashMap<String, Object> item = (HashMap<String, Object>) redeemCallback.fragment.items.get(position);
        // The change is written into the shared items list, so the row data itself records the
        // redeem, not just the views.
        item.put("REDEEM", 1);
    }
}
