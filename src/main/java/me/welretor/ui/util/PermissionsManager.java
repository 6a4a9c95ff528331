package me.welretor.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.R;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Asks for runtime permissions. The answer of the system dialog arrives in the
 * onRequestPermissionsResult of the fragment, or of the activity when there is no fragment.
 */
public class PermissionsManager {

    /**
     * Told the request code when the permissions are already granted, or when the user declines
     * the explanation shown before asking.
     */
    public interface PermissionGrantedCallback {
        void takeAction(int requestCode);

        void takeCancelAction(int requestCode);
    }

    private PermissionsManager() {
    }

    /**
     * Asks for the permissions of permissionMessageMap (permission to the name shown for it) that
     * are not granted yet. When the system advises explaining one of them, rationaleMessage and
     * the names are shown first.
     *
     * @param fragment the fragment that receives the answer, or null for the activity
     */
    public static void askMultiplePermissions(Map<String, String> permissionMessageMap, final Fragment fragment,
                                              final int requestCode, final PermissionGrantedCallback callback,
                                              final Activity activity, String rationaleMessage) {
        final List<String> missingPermissions = new ArrayList<>();
        List<String> missingNames = new ArrayList<>();
        boolean showRationale = false;
        for (Map.Entry<String, String> entry : permissionMessageMap.entrySet()) {
            if (ContextCompat.checkSelfPermission(activity, entry.getKey()) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(entry.getKey());
                if (!missingNames.contains(entry.getValue())) {
                    missingNames.add(entry.getValue());
                }
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.getKey());
            }
        }

        if (missingPermissions.isEmpty()) {
            callback.takeAction(requestCode);
        } else if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage + "\n\n" + StringUtils.join(missingNames, ", "))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(missingPermissions, fragment, requestCode, activity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.takeCancelAction(requestCode);
                        }
                    })
                    .show();
        } else {
            requestPermissions(missingPermissions, fragment, requestCode, activity);
        }
    }

    private static void requestPermissions(List<String> permissions, Fragment fragment, int requestCode, Activity activity) {
        String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        if (fragment != null) {
            fragment.requestPermissions(permissionArray, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
        }
    }
}
