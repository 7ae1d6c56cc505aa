/*
 * Checks Android runtime permissions and requests the ones still needed. checkPermissions collects
 * them with findDeniedPermissions. If any remain, it calls requestPermissions with
 * REQUEST_CODE_PERMISSION and returns false, and the activity receives the outcome in its result
 * callback. There, verifyPermissions tells whether every requested permission was granted. The
 * no-argument overload checks the five entries of needPermissions.
 */
package com.galverex.unicorn.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 *  判断动态权限工具类
 *  检查相关权限，未授予时向用户申请
 */
public class PermissionUtil {


    public static String[] needPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE


    };
    public static String permissions = Manifest.permission.READ_PHONE_STATE;

    public static boolean checkPermissions(Context context) {
        return checkPermissions(context, needPermissions);
    }

    /**
     * context must be an Activity, because it is cast both for the rationale check and for the
     * request. A true result means nothing was requested.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        List<String> needRequestPermissionList = findDeniedPermissions(context, permissions);
        if (null != needRequestPermissionList
                && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions((Activity) context,
                    needRequestPermissionList.toArray(
                            new String[needRequestPermissionList.size()]),
                    REQUEST_CODE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Handle permissions
     * @param permissions   Permissions which need to handle
     * @return  current permission's status
     */
    public static List<String> findDeniedPermissions(Context context, String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        // A permission is listed when it is not granted, and also when it is granted but
        // shouldShowRequestPermissionRationale returns true.
        for (String perm : permissions) {
            // Check for permission
            if (ContextCompat.checkSelfPermission(context, perm) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                needRequestPermissionList.add(perm);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, perm)) {
                    needRequestPermissionList.add(perm);
                }
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Permissions check result：if some permission has been rejected，return false
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array gives true, since no entry fails.
        for (int result : grantResults) {
            // Check for permission
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callers compare the request code passed to the permission result callback with this value to
     * recognise these requests.
     */
    public static final int REQUEST_CODE_PERMISSION = 51;

}
