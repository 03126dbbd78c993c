/*
 * Checks runtime permissions and asks only for those not yet granted, leaving the answer to the
 * activity's onRequestPermissionsResult under the given request code.
 */
package com.dalralia.attendancesystem.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission helper.
 */
public class PermissionUtils {

    /**
     * Returns true when every permission is granted. Otherwise asks for the missing ones with the
     * given request code and returns false.
     */
    public static boolean requestPermission(Activity activity, int requestCode, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // No permissions given, or all of them granted, returns true without any prompt.
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        // False means a request is now pending; the grant result arrives later, asynchronously.
        return false;
    }
}
