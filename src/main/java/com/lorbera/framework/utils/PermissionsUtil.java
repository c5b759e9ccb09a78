/*
 * Checks that every permission request result is PERMISSION_GRANTED; a null or empty array, as an
 * interrupted request returns, counts as not granted.
 */
package com.lorbera.framework.utils;

import android.content.pm.PackageManager;

public class PermissionsUtil {

    /**
     * 申请结果是否全部授权（结果为空视为未授权）
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
