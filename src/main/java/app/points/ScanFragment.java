/*
 * Scans barcodes with the device camera and submits each one to the member web service as a point
 * claim. A decoded barcode pauses the scanner, shows a progress indicator and starts the request.
 * The response comes back through a Handler as a JSON object, and a dialog shows success or the
 * fault reason. Only confirming that dialog resumes scanning. The camera is also paused and
 * resumed by the lifecycle methods and by tab changes that PointsHomeFragment reports through
 * onCameraState.
 */
package app.points;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import app.api.ResultPayloadRequest;
import app.deeplink.HomeFragment;
import network.CallbackHandler;
import app.network.MemberWebServiceRequest;
import app.permission.PermissionHelper;
import app.ui.BaseActivity;
import app.user.UserInfo;
import app.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ScanFragment extends Fragment {

    private View rootView = null;
    private BaseActivity activity;
    private HomeFragment parentFragment;
    private PointsHomeFragment callback;
    private BarcodeView barcodeView = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there. It sorts messages by the same two ids that submitBarcode gives the
     * CallbackHandler.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.HANDLE_RESULT) {
                handleScanResult((JSONObject) msg.obj);
            } else if (msg.what == R.id.HANDLE_ERROR) {
                // null makes showScanError use its default failure text.
                showScanError(null);
            }
        }
    };
    /**
     * decodeContinuous can report many results. submitBarcode pauses the view, so no new result
     * arrives while a request is pending.
     */
    private final BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            // A result whose getText() is null is ignored, and scanning is left as it is.
            if (barcodeResult.getText() != null) {
                Log.d("SCANDEV", "bar search: " + barcodeResult.getText());
                submitBarcode(barcodeResult.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };

    public ScanFragment() {
        // Required empty public constructor
    }

    /**
     * The progress indicator is hidden before the dialog opens. Its confirm button is the way back
     * to scanning after a failed request.
     */
    private void showScanError(String msg) {
        activity.hideProgressDialog();
        DialogUtil.showDialog(activity, "提示", msg == null ? "掃描失敗" : msg, "確定", null, this::onScanErrorConfirmed, null);
    }

    private void handleScanResult(JSONObject response) {
        // The pretty-printed log is best effort, and a formatting error is ignored.
        try {
            Log.d("BCC", response.toString(2));
        } catch (JSONException ignored) {
        }
        activity.hideProgressDialog();
        try {
            // If RESULT or FAULT_REASON is missing, the JSONException is swallowed and no dialog
            // appears, so the scanner stays paused.
            if (!response.getBoolean("RESULT")) {
                showScanError(response.getString("FAULT_REASON"));
                return;
            }

            DialogUtil.showDialog(activity, "提示", "掃描成功，請至消費點數確認", "確定", null, this::onScanSuccessConfirmed, null);

        } catch (JSONException ignored) {
        }
    }

    /**
     * barcodeView.pause() runs before the request. After a response, barcodeView.resume() is only
     * called from the dialog confirm handlers.
     */
    private void submitBarcode(String barcode) {
        barcodeView.pause();
        activity.showProgress();
        CallbackHandler callbackHandler = new CallbackHandler(resultHandler, R.id.HANDLE_RESULT, R.id.HANDLE_ERROR);
        ResultPayloadRequest req = new ResultPayloadRequest(activity, callbackHandler);
        MemberWebServiceRequest.addChaPiPoint(activity, req, UserInfo.getMemberId(activity), barcode).start();
    }

    /**
     * Both confirm handlers only resume the scanner and ignore the dialog and button arguments.
     */
    private void onScanErrorConfirmed(DialogInterface dialog, int btn) {
        barcodeView.resume();
    }

    private void onScanSuccessConfirmed(DialogInterface dialog, int btn) {
        barcodeView.resume();
    }

    // The camera only runs while the add-point tab (3) is selected
    private void onCameraState(int tab) {
        // Tab 2, for example, pauses the camera, and tab 3 resumes it. Before onCreateView runs,
        // barcodeView is null and both branches do nothing.
        if (tab != 3) {
            if (barcodeView != null)
                barcodeView.pause();
            return;
        }

        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        if (getParentFragment().getClass().getName().equals(HomeFragment.class.getName()))
            parentFragment = (HomeFragment) getParentFragment();
        else
            parentFragment = ((HomeActivity) activity).getContentRouter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        // onDestroy, onPause and onStop call pause() without a null check, so they rely on this
        // assignment having run.
        barcodeView = rootView.findViewById(R.id.barcode_view);
        // The callback is attached before any resume() call below.
        barcodeView.decodeContinuous(scanCallback);

        // resume() runs right away when requestPermissions returns true, and otherwise from onGranted.
        // A denial leaves it uncalled.
        if (PermissionHelper.from(activity).requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                barcodeView.resume();
            }

            @Override
            public void onDenied() {

            }
        })) {
            barcodeView.resume();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pause() can run several times in a row here, after onPause and onStop have already
        // called it.
        barcodeView.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 39 is handled. Each entry that is not granted is passed to
        // shouldShowRequestPermissionRationale() with its permission name, and one such entry makes
        // PermissionHelper report a denial.
        if (requestCode == 39) {
            boolean allPermissionGranted = true;
            // An empty grantResults array leaves allPermissionGranted true and is reported as all
            // granted.
            for (int idx = 0; idx < grantResults.length; idx++) {
                if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[idx]);
                    allPermissionGranted = false;
                }
            }
            if (allPermissionGranted) {

                PermissionHelper.from(activity).onAllGranted();

            } else {
                PermissionHelper.from(activity).onPermissionDenied();
            }
        }
    }

    @Override
    public void onResume() {
        activity.setLeftVisibility(View.INVISIBLE);
        activity.setStatusBar(R.color._FFFAA62A);
        activity.showToolbar();

        super.onResume();

        // Both onStart and onResume call resume() once the view exists.
        if (barcodeView != null)
            barcodeView.resume();
        if (callback != null) {
            // From now on, each selectTab in PointsHomeFragment calls onCameraState with the new
            // tab. This replaces any listener set earlier.
            callback.setTabChangeListener(ScanFragment.this::onCameraState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (barcodeView != null)
            barcodeView.resume();

    }

    @Override
    public void onStop() {
        super.onStop();
        barcodeView.pause();
    }

    public void setCallback(PointsHomeFragment callback) {
        this.callback = callback;
    }
}
