/*
 * Checks whether a runtime permission has been granted, and defines two request codes.
 */
package com.obnotro.tiktok.fans.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionControl {
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1000;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 10;

    /**
     * Below Android M (API 23) the check is skipped and true is returned. From M on it returns
     * false unless checkSelfPermission reports PERMISSION_GRANTED.
     */
    public static boolean isGetPermissionFor(Context context, String permission){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
