package com.lorbera.framework.runtimepermissions;

/**
 * 权限申请结果回调，由 PermissionsManager 在主线程调用，每次申请只回调一次
 */
public abstract class PermissionsResultAction {

    /**
     * 申请的权限全部已授权
     */
    public abstract void onGranted();

    /**
     * 某个权限被拒绝
     *
     * @param permission 被拒绝的权限
     */
    public abstract void onDenied(String permission);
}
