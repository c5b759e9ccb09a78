/*
 * Wraps chat client login and logout so the shared login status in IMLibManager follows each
 * request and callers always get their results on the main thread. Login sets the status to
 * logging before sending the request. The wrapping callback first sets the success or failure
 * status, then posts the caller's callback to the main looper.
 */
package com.hs.app.imlib.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.hs.app.imlib.IMLibManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * 环信登录、退出、未读数。登录状态记在 IMLibManager；回调一律切到主线程
 */
public class HuanXinUtil {

    /**
     * One handler bound to the main looper, shared by all wrapped callbacks.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void login(Activity activity, String username, String password, final EMCallBack callBack) {
        IMLibManager.setHuanxinLoginStatus(IMLibManager.LOGIN_STATUS_LOGGING);
        EMClient.getInstance().login(username, password,
                onMainThread(callBack, IMLibManager.LOGIN_STATUS_LOGGED, IMLibManager.LOGIN_STATUS_NONE));
    }

    public static void logout(final EMCallBack callBack) {
        // On a logout failure the status is left as it was, because errorStatus is null.
        EMClient.getInstance().logout(true, onMainThread(callBack, IMLibManager.LOGIN_STATUS_NONE, null));
    }

    /**
     * 先记下成功或失败后的登录状态（null 不变），再在主线程回调 callBack
     */
    private static EMCallBack onMainThread(final EMCallBack callBack, final Integer successStatus, final Integer errorStatus) {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                // Set on the calling thread before posting, so the status is already updated when
                // the caller's onSuccess runs.
                IMLibManager.setHuanxinLoginStatus(successStatus);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final int code, final String error) {
                if (errorStatus != null) {
                    IMLibManager.setHuanxinLoginStatus(errorStatus);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(code, error);
                    }
                });
            }

            // Progress is not forwarded to the caller.
            @Override
            public void onProgress(int progress, String status) {
            }
        };
    }

    /**
     * 所有会话的未读消息数
     */
    public static int getUnreadMessageCount() {
        // Read straight from the chat manager, without checking the login status.
        return EMClient.getInstance().chatManager().getUnreadMessageCount();
    }
}
