/*
 * Tests the points home page: its tab buttons and pager, the scanner on the add-points tab, and
 * what a scanned code adds. openScanner opens the points home, switches to the add-points tab,
 * presses scan, finds the ScanFragment among the child fragments and grants the camera permission
 * by hand. scan() takes BarcodeView's private callback by reflection and hands it a decoded QR
 * result, so no real camera decoding takes place. dialogMessage waits for the result dialog, and
 * confirm closes it with its negative button.
 */
package com.pridera.tw.points;

import static com.pridera.tw.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.pridera.tw.R;
import com.pridera.tw.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import app.points.PointsHomeFragment;
import app.points.ScanFragment;
import pointlist.PointListFragment;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private static PointsHomeFragment openPointsHome(HomeActivity activity) {
        // The broadcastButton on the home page is the button that opens the points home here.
        activity.findViewById(R.id.broadcastButton).performClick();
        waitFor(() -> topPage(activity) instanceof PointsHomeFragment);
        return (PointsHomeFragment) topPage(activity);
    }

    @Test
    public void tabsSwitchByButtonAndBySwipe() {
        logIn();
        // Camera id 0 is registered so that the scanner finds a camera to open under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());  // a device camera the scanner can open
        HomeActivity activity = startHome();
        BarcodeView camera = openScanner(activity).getView().findViewById(R.id.barcode_view);
        waitFor(() -> true);
        assertFalse(camera.isCameraClosed());
        PointsHomeFragment home = (PointsHomeFragment) topPage(activity);
        ViewPager pager = home.getView().findViewById(R.id.points_viewpager);
        Button points = home.getView().findViewById(R.id.points_tab_button);

        points.performClick();
        waitFor(() -> true);
        // The points button selects pager item 1 and turns its text to the selected colour.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#ff671b"), points.getCurrentTextColor());
        // Leaving the add-points tab keeps the scanner's page but closes its camera.
        assertTrue(camera.isCameraClosed());  // the scanner's page is kept, its camera paused

        // Pager item 2 maps to tab 3 in getCurrentTab(), so the tab number here is one more than
        // the pager index.
        pager.setCurrentItem(2);  // the end of a swipe
        waitFor(() -> true);
        assertEquals(3, home.getCurrentTab());
        Button add = home.getView().findViewById(R.id.addpoints_tab_button);
        assertEquals(Color.parseColor("#ff671b"), add.getCurrentTextColor());
        // Only the selected tab's button keeps the highlight colour; the points button goes back
        // to the dimmed colour.
        assertEquals(Color.parseColor("#7f000000"), points.getCurrentTextColor());
        // Returning to the add-points tab opens the camera again.
        assertFalse(camera.isCameraClosed());
    }

    /** Opens the scanner on the add-point tab, grants the camera, and hands it a decoded text. */
    private static ScanFragment openScanner(HomeActivity activity) {
        PointsHomeFragment home = openPointsHome(activity);
        home.getView().findViewById(R.id.addpoints_tab_button).performClick();
        waitFor(() -> true);
        home.getView().findViewById(R.id.scan_button).performClick();
        waitFor(() -> true);
        ScanFragment scan = null;
        // If there were several ScanFragments the last one would win; the assertion only requires
        // that one is found.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof ScanFragment) scan = (ScanFragment) f;
        }
        assertTrue(scan != null);
        // the camera permission is asked for; granting it reaches the scanner through PermissionHelper
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow grants the permission first, then the activity gets the result call by hand
        // with request code 39 and a granted result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(39, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        return scan;
    }

    private static void scan(ScanFragment scan, String text) throws Exception {
        BarcodeView view = scan.getView().findViewById(R.id.barcode_view);
        // The callback field is private in BarcodeView, so it is read by reflection. Calling
        // barcodeResult on it feeds the scanner as if it had decoded the given text.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(view)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    private static String dialogMessage() {
        // Dialogs with an empty message or one starting with that prefix are skipped, so only the
        // dialog that carries the scan's result is returned.
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && shadowOf((AlertDialog) latestDialog()).getMessage().toString().length() > 0
                && !shadowOf((AlertDialog) latestDialog()).getMessage().toString().startsWith("載入"));
        return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    /**
     * Closes the latest dialog with its negative button, so the next scan starts with no result
     * dialog open.
     */
    private static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void validScanAddsPointsThatThePointsListShows() throws Exception {
        logIn();
        HomeActivity activity = startHome();
        ScanFragment scan = openScanner(activity);
        // Child fragment 1 of the points home is the one whose point_phone text is parsed as the
        // current total.
        Fragment tab = ((PointsHomeFragment) topPage(activity)).getChildFragmentManager().getFragments().get(1);
        waitFor(() -> text(tab, R.id.point_phone).length() > 0);
        // For example, a total of 120 before the scan should show as 125 on the points list
        // afterwards.
        int before = Integer.parseInt(text(tab, R.id.point_phone));

        scan(scan, "PT00000001");
        assertEquals("掃描成功，請至消費點數確認", dialogMessage());
        confirm();

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The points list is opened from the drawer, so its total and rows are loaded again.
        drawer.getMenu().performIdentifierAction(R.id.points_directory, 0);
        waitFor(() -> topPage(activity) instanceof PointListFragment);
        Fragment list = topPage(activity);
        // A valid scan adds 5 to the total.
        waitFor(() -> text(list, R.id.point_phone).equals(String.valueOf(before + 5)));
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        // The newest row comes first, and its brand is the store tied to the scanned code.
        waitFor(() -> rows.getChildCount() > 0 && ((TextView) rows.getChildAt(0).findViewById(R.id.point_brand)).getText().toString().equals("2F 書店"));
        assertEquals("王小明", text(list, R.id.title));
    }

    @Test
    public void invalidOrUsedCodeShowsTheServersMessage() throws Exception {
        logIn();
        ScanFragment scan = openScanner(startHome());
        // An unknown code, then a first use of PT00000002, then a second use of it. The third
        // message holds only because the second scan succeeded, so the order matters.
        scan(scan, "XX00000000");
        assertEquals("查無此發票號碼", dialogMessage());
        confirm();
        scan(scan, "PT00000002");
        assertEquals("掃描成功，請至消費點數確認", dialogMessage());
        confirm();
        scan(scan, "PT00000002");
        assertEquals("此發票已登錄過", dialogMessage());
    }
}
