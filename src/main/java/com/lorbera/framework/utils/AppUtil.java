/*
 * Static helpers that read the app's version name, tell whether its process is in the foreground,
 * and reflectively stop the finalizer watchdog thread on one manufacturer's devices.
 */
package com.lorbera.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 应用信息
 */
public class AppUtil {

    private static final String TAG_LOG = "AppUtil";

    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Returns "" for a missing package or a null versionName, never null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 本应用进程不在前台时返回 true
     */
    public static boolean isRunInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package is checked. Its importance must be
            // exactly FOREGROUND; visible or foreground-service levels count as background, and a
            // process not found also counts as background.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * OPPO 部分机型 AssetManager.finalize() 超时导致 TimeoutException 崩溃：
     * 停掉 FinalizerWatchdogDaemon，其他机型不处理
     */
    public static void fixOppoAssManagerTimeoutCrash() {
        // The manufacturer is compared ignoring case; all other devices return at once.
        if (!"oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // Looks up the watchdog class, the stop method on its superclass and its static INSTANCE
        // field. Any reflection failure is caught and logged, not thrown.
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            stop.invoke(instance.get(null));
        } catch (Throwable e) {
            TLog.w(TAG_LOG, "fixOppoAssManagerTimeoutCrash: " + e);
        }
    }
}
