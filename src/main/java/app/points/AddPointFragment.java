/*
 * Shows the add-point page of the points screen. On each resume it styles the activity toolbar,
 * wires the scan button and fills two hint texts. A tap on the button replaces the content of
 * add_point_container with a ScanFragment and passes on the PointsHomeFragment reference that
 * setCallback stored, so the scanner can follow tab changes.
 */
package app.points;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import app.deeplink.HomeFragment;

import app.ui.BaseActivity;

public class AddPointFragment extends Fragment {

    private View rootView = null;
    private BaseActivity activity;
    private HomeFragment parentFragment;
    private Button scanButton = null;
    /**
     * Set by PointsHomeFragment when it builds its pages; handed unchanged to each new
     * ScanFragment.
     */
    private PointsHomeFragment callback;
    private TextView qrHintText = null;
    private TextView renewHintText = null;

    public AddPointFragment() {
        // Required empty public constructor
    }

    public void setCallback(PointsHomeFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // The match is on the exact class name, so a subclass of HomeFragment takes the else
        // branch. When this page sits in PointsHomeFragment's pager, the parent is a
        // PointsHomeFragment, so the else branch runs and the activity must be a HomeActivity. A
        // parent fragment must exist here.
        if (getParentFragment().getClass().getName().equals(HomeFragment.class.getName()))
            parentFragment = (HomeFragment) getParentFragment();
        else
            parentFragment = ((HomeActivity) activity).getContentRouter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_point, container, false);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color._FFFAA62A);
        activity.showToolbar();
        super.onResume();

        // Views are looked up again on every resume from the rootView inflated in onCreateView,
        // and the click listener is set again.
        scanButton = (Button) rootView.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScanFragment();
            }
        });

        qrHintText = (TextView) rootView.findViewById(R.id.qrcode_hint_textview);
        renewHintText = (TextView) rootView.findViewById(R.id.expdate_hint_textview);

        // Html.fromHtml turns the font tags into colored spans, so part of each hint shows in red.
        qrHintText.setText(Html.fromHtml("請掃描<font color=\"#d0021b\">銷貨明細下方</font>QR CODE"));
        renewHintText.setText(Html.fromHtml("補登期限為消費起<font color=\"#d0021b\">七日內</font>"));
    }

    private void showScanFragment() {
        ScanFragment scanFragment = new ScanFragment();
        scanFragment.setCallback(this.callback);
        // getFragmentManager() is the manager that holds this fragment. The transaction is not
        // added to the back stack, so Back does not bring the button page back.
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.add_point_container, scanFragment);
        tx.commit();
    }



}
