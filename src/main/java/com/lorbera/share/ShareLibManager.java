/*
 * Static entry point for sharing. init stores the application context and a listener. Both
 * OneKeyShare overloads end in the same path: the request is logged, a "not available" toast is
 * shown, and onError with ACTION_SHARE is reported to the PlatformActionListener if one was
 * passed. No share platform is called.
 */
package com.lorbera.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lorbera.framework.utils.TLog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享模块入口（ShareSDK）。这里没有可用的分享平台：一键分享提示"暂不可用"，并通过 onError 回调
 */
public class ShareLibManager {

    private static final String TAG_LOG = ShareLibManager.class.getSimpleName();

    private static Context mContext;
    private static ShareLibListener mLibListener;

    public static void init(Context context, ShareLibListener listener) {
        // Keeps the application context rather than the caller's, so the static field never holds
        // an Activity.
        mContext = context.getApplicationContext();
        mLibListener = listener;
    }

    /**
     * 一键分享网页
     *
     * @param text     分享内容
     * @param imageUrl 缩略图
     * @param url      网页地址
     */
    public static void OneKeyShare(Activity activity, String title, String text, String imageUrl, String url) {
        // Arguments are reordered here: url goes in as titleUrl, text stays text, imageUrl goes in
        // as imagePhoto, and no listener is passed, so this form only logs and shows the toast.
        OneKeyShare(activity, title, url, text, imageUrl, null);
    }

    /**
     * 一键分享网页，结果通过 listener 回调
     */
    public static void OneKeyShare(Activity activity, String title, String titleUrl, String text, String imagePhoto,
                                   PlatformActionListener listener) {
        TLog.i(TAG_LOG, "share: " + title + " " + titleUrl + " " + imagePhoto);
        Toast.makeText(activity, "分享功能暂不可用", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            // The Platform argument passed to onError is null.
            listener.onError(null, Platform.ACTION_SHARE, new IllegalStateException("没有可用的分享平台"));
        }
    }

    public interface ShareLibListener {
    }
}
