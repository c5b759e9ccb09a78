/*
 * A singleton that tracks permission requests waiting on the system.
 * requestPermissionsIfNecessaryForResult finds the missing permissions, calls onGranted at once if
 * none are missing, and otherwise records the missing set with its callback in mPendingActions
 * before asking the system. notifyPermissionsChange takes the forwarded result, removes each
 * permission from its entry as it is granted, and drops the entry once all are granted or once one
 * is denied. The pending list is guarded by the instance lock, and the callbacks run after that
 * lock is released.
 */
package com.lorbera.framework.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorbera.framework.utils.TLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请。已全部授权（或系统低于 6.0）时直接回调 onGranted；
 * 否则向系统申请，结果须由 Activity 的 onRequestPermissionsResult 转给 notifyPermissionsChange
 */
public class PermissionsManager {

    private static final String TAG_LOG = "PermissionsManager";
    /**
     * Every request uses the same code, and notifyPermissionsChange does not look at it; it
     * matches entries by permission name instead.
     */
    private static final int REQUEST_CODE = 1;

    private static PermissionsManager mInstance;

    /**
     * 等待系统结果的申请
     */
    private final List<PendingAction> mPendingActions = new ArrayList<>();

    private static class PendingAction {
        final Set<String> permissions;
        final PermissionsResultAction action;

        PendingAction(Set<String> permissions, PermissionsResultAction action) {
            this.permissions = permissions;
            this.action = action;
        }
    }

    public static synchronized PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        // Below Android 6.0 permissions are granted at install, so this returns true without
        // checking; an empty array also returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        if (activity == null) {
            return;
        }
        Set<String> missing = new HashSet<>();
        // Below 6.0 missing stays empty, so the action goes straight to onGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // 如果已经被授权，则直接响应授权
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        // With a null action the system is still asked, but nothing is recorded to be notified.
        if (action != null) {
            mPendingActions.add(new PendingAction(missing, action));
        }
        TLog.i(TAG_LOG, "requestPermissions: " + missing);
        // The set drops duplicate names in the input, and each entry owns its own set, which
        // notifyPermissionsChange changes.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * 系统返回的权限结果：任一所需权限被拒绝则回调 onDenied，所需权限全部授权则回调 onGranted
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        List<PermissionsResultAction> granted = new ArrayList<>();
        List<PermissionsResultAction> denied = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        synchronized (this) {
            // Only indices present in both arrays are read; an empty result, as when a request is
            // interrupted, leaves every entry pending.
            int size = Math.min(permissions.length, grantResults.length);
            Iterator<PendingAction> iterator = mPendingActions.iterator();
            while (iterator.hasNext()) {
                PendingAction pending = iterator.next();
                String deniedPermission = null;
                for (int i = 0; i < size; i++) {
                    // Names the entry did not ask for are skipped, so one result can settle
                    // several entries that overlap.
                    if (!pending.permissions.contains(permissions[i])) {
                        continue;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        pending.permissions.remove(permissions[i]);
                    } else {
                        deniedPermission = permissions[i];
                        // The first denied name ends the scan for this entry and is the one passed
                        // to onDenied.
                        break;
                    }
                }
                if (deniedPermission != null) {
                    iterator.remove();
                    denied.add(pending.action);
                    deniedPermissions.add(deniedPermission);
                } else if (pending.permissions.isEmpty()) {
                    iterator.remove();
                    granted.add(pending.action);
                }
            }
        }
        // 回调放在遍历之外，回调中可以再次申请权限
        for (int i = 0; i < denied.size(); i++) {
            denied.get(i).onDenied(deniedPermissions.get(i));
        }
        for (PermissionsResultAction action : granted) {
            action.onGranted();
        }
    }
}
