package com.selnelor.landscape.woodwallphotoframes.v1.drawer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selnelor.landscape.woodwallphotoframes.v1.R;
import com.selnelor.landscape.woodwallphotoframes.v1.StartFragment;

/**
 * Runs a job at once when its permissions are granted, or asks for them. Nothing handles the
 * permission result, so after granting, the job runs on the next tap.
 */
public class PermissionHelper {

    public static void requestCameraPermission(Activity activity, View view, String rationale, StartFragment.PermissionCallback callback) {
        // Request code 1 marks the camera permission request.
        requestPermissions(activity, view, rationale, new String[]{Manifest.permission.CAMERA}, 1, callback);
    }

    public static void requestStoragePermission(Activity activity, View view, String rationale, StartFragment.PermissionCallback callback) {
        // Request code 2 marks the storage permission request.
        requestPermissions(activity, view, rationale, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, callback);
    }

    // True when all the permissions are granted
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private static void requestPermissions(final Activity activity, View view, String rationale,
                                           final String[] permissions, final int requestCode,
                                           StartFragment.PermissionCallback callback) {
        // Already granted: the job runs at once, with no request.
        if (hasPermissions(activity, permissions)) {
            callback.onPermissionGranted();
            return;
        }

        boolean showRationale = false;
        for (String permission : permissions) {
            // One permission needing a reason is enough. This is false before the first request
            // and after "don't ask again".
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                showRationale = true;
        }

        // When the system says a reason should be shown, a snackbar asks first and requests only
        // after OK. Otherwise it requests directly.
        if (showRationale) {
            // Stays until OK is tapped. If it is dismissed, nothing is requested.
            Snackbar.make(view, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
