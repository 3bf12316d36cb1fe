package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for the missing ones under request code 39, and the requester hands
 * the answer back through onAllGranted or onPermissionDenied.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 39;

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    // The request that waits for the user's answer.
    private static PermissionCallback pendingCallback;

    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper from(Activity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * True when every permission is granted already. Otherwise the missing ones are asked for and
     * the callback gets the answer later.
     */
    public boolean requestPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    public void onAllGranted() {
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onGranted();
        }
    }

    public void onPermissionDenied() {
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onDenied();
        }
    }

    /**
     * Hands a result to every fragment nested in the given one, at any depth.
     */
    public static void dispatchPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child != null) {
                child.onRequestPermissionsResult(requestCode, permissions, grantResults);
                dispatchPermissionsResult(child, requestCode, permissions, grantResults);
            }
        }
    }
}
