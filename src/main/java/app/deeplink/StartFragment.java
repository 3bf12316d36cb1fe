/*
 * Shows the member card: the stored card number as text and, when QR text is stored with it, a QR
 * code generated from that text. The host activity is captured in onCreate and used for reading
 * the stored values and, on every resume, for setting up its toolbar, status bar and title.
 */
package app.deeplink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.pridera.tw.R;

import app.ui.BaseActivity;
import app.user.UserInfo;

/**
 * The member card: the card number and the card's QR code, for the counter to scan.
 */
public class StartFragment extends Fragment {
    /**
     * Width and height in pixels of the generated QR bitmap.
     */
    private static final int QR_SIZE = 480;

    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws a ClassCastException if the hosting activity is not a BaseActivity, since every
        // later step calls BaseActivity methods on this field.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);

        TextView cardText = view.findViewById(R.id.card_number_text);
        cardText.setText(UserInfo.getCardNumber(activity));

        // The QR_Code the server gave with the card, stored beside the card number.
        String qrCode = UserInfo.getCardPin(activity);
        // With null or empty QR text no bitmap is generated, and the image view keeps whatever the
        // layout gives it.
        if (qrCode != null && !qrCode.isEmpty()) {
            try {
                ImageView qrImage = view.findViewById(R.id.qr_image);
                qrImage.setImageBitmap(new BarcodeEncoder().encodeBitmap(qrCode, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE));
            } catch (WriterException e) {
                // When encoding fails the image view also keeps its layout content; the card
                // number is still shown.
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.VISIBLE);
        activity.setStatusBar(R.color.colorPrimary);
        activity.showToolbar();
        activity.setTitleResource(R.string.title_member_card);

        super.onResume();
    }
}
