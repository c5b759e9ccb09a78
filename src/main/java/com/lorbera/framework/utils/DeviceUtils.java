/*
 * Reads the ANDROID_ID secure setting, mapping null to an empty string, and the Build.MODEL device
 * name.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 设备标识（ANDROID_ID，无需权限），取不到时为 ""
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
