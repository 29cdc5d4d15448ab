/*
 * Asks for runtime permissions and reports the outcome through a PermissionCallback as granted,
 * denied or denied permanently. requestMissing checks each wanted permission. It then either
 * reports success at once or requests only the missing permissions with request code 200. The
 * platform answers through onRequestPermissionsResult, which uses the callback that requestMissing
 * stored. So requestMissing must run first, and while the fragment is attached, because it calls
 * getActivity.
 */
package com;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PermissionFragment extends Fragment {
    private String[] permissions;
    private PermissionCallback callback;
    /**
     * Tags the request so its answer can be recognised; it must match the literal 200 in the
     * switch of onRequestPermissionsResult.
     */
    private final int requestCode = 200;

    /**
     * With an empty array the loop adds nothing, so the callback is told granted at once and no
     * request is made.
     */
    public final void requestMissing(String[] permissionsWanted, PermissionCallback callback) {
        this.permissions = permissionsWanted;
        this.callback = callback;

        // A list of permissions I haven't got yet.
        ArrayList<String> permissionsLacked = new ArrayList<>();
        for (String aPermissionsWanted : permissions) {
            FragmentActivity activity = getActivity();
            // Below API 23 permissions are granted at install time.
            boolean granted = Build.VERSION.SDK_INT < 23
                    || ContextCompat.checkSelfPermission(activity, aPermissionsWanted) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                permissionsLacked.add(aPermissionsWanted);
            }
        }
        if (permissionsLacked.isEmpty()) {
            // With a null callback nothing is reported, here or in the result handler.
            if (this.callback != null) {
                this.callback.onPermissionGranted();
            }
        } else {
            // Request for permissions.
            String[] requestPermissions = new String[permissionsLacked.size()];
            // toArray fills the presized array and returns it, so the request holds exactly the
            // missing permissions in their original order.
            requestPermissions = permissionsLacked.toArray(requestPermissions);
            requestPermissions(requestPermissions, requestCode);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained across configuration changes, so a recreated instance has no stored
        // callback until requestMissing is called again.
        setRetainInstance(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        Log.d("LIBRARY", "onRequestPermissionsResult");
        // Answers to any other request code are ignored.
        switch (requestCode) {
            case 200: {

                // True only if every requested permission was granted; an empty result means the request was cancelled.
                boolean isPermissionGranted = grantResults.length > 0;
                List<String> permissionCouldBeGranted = new LinkedList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length <= 0
                            || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissionGranted = false;
                        // Each denied permission is kept so the loop below can check whether the
                        // system would still ask for it.
                        permissionCouldBeGranted.add(permissions[i]);
                    }
                }
                if (callback != null) {
                    if (isPermissionGranted) {
                        callback.onPermissionGranted();
                    } else {
                        // One permission that may no longer be asked for is enough.
                        boolean permissionCouldNotGranted = false;
                        for (String permission : permissionCouldBeGranted) {
                            // After a denial, false here means the system will not prompt for this
                            // permission again, for example after the user chose not to be asked
                            // again.
                            if (!shouldShowRequestPermissionRationale(permission)) {
                                permissionCouldNotGranted = true;
                                break;
                            }
                        }
                        if (permissionCouldNotGranted) {
                            callback.onPermissionDeniedPermanently();
                        } else {
                            callback.onPermissionDenied();
                        }
                    }
                }
            }
            break;
        }
    }
}
