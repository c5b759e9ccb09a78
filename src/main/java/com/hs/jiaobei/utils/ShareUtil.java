/*
 * Shares a title, content, image and link through the framework library's share listener, but only
 * after write-external-storage permission is granted.
 */
package com.hs.jiaobei.utils;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.runtimepermissions.PermissionsResultAction;

public class ShareUtil {
    /**
     * 分享带图文
     *
     * @param activity
     * @param title    标题
     * @param content  内容
     * @param imgUrl   分享图片
     * @param url      链接
     */
    public static void share(Activity activity, String title, String content, String imgUrl, String url) {
        try {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,};
            // Sharing happens only in onGranted. On a denial the user sees a short toast and
            // nothing is shared.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, permissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    FrameworkLibManager.getLibListener().toShare(activity, title, content, imgUrl, url);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(activity, "请同意权限后进行操作", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            // Exceptions thrown while this method runs are printed and swallowed, so the caller
            // gets no sign of the failure.
            e.printStackTrace();
        }
    }
}
