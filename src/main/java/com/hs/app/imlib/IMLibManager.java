/*
 * Sets up the chat client once with the app key the listener supplies, and keeps a process-wide
 * login status that other classes read and write through static methods. At init it registers a
 * connection listener that watches for disconnects. On account removal, login on another device or
 * a password change, that listener resets the status to not logged in and calls the matching
 * listener method on the main thread. init has to run before a disconnect can be reported, because
 * those callbacks read the context and listener it stores.
 */
package com.hs.app.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * 聊天（环信）模块入口：初始化 IM 客户端，记录登录状态，把账号被删除、异地登录、密码修改转给 App
 */
public class IMLibManager {

    /** 未登录 */
    public static final int LOGIN_STATUS_NONE = 0;
    /** 已登录 */
    public static final int LOGIN_STATUS_LOGGED = 1;
    /** 登录中 */
    public static final int LOGIN_STATUS_LOGGING = 2;

    private static Context mContext;
    private static IMLibListener mLibListener;
    /**
     * Starts at not logged in; HuanXinUtil sets it during login and logout, and the disconnect
     * handler below resets it.
     */
    private static int mHuanxinLoginStatus = LOGIN_STATUS_NONE;

    public static void init(Context context, IMLibListener listener) {
        // Only the application context is kept, so this static field does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        mLibListener = listener;

        EMOptions options = new EMOptions();
        options.setAppKey(listener.getHuanXinAppKey());
        EMClient.getInstance().init(mContext, options);
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(final int errorCode) {
                // 回调不在主线程，退出登录要弹 Toast、开界面，切回主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other error code leaves the status unchanged and calls no listener
                        // method.
                        if (errorCode == EMError.USER_REMOVED) {
                            // The status is reset before the listener runs, so the listener
                            // already sees not logged in.
                            setHuanxinLoginStatus(LOGIN_STATUS_NONE);
                            mLibListener.onUserRemoved(mContext);
                        } else if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                            setHuanxinLoginStatus(LOGIN_STATUS_NONE);
                            mLibListener.onConnectionConflict(mContext);
                        } else if (errorCode == EMError.USER_KICKED_BY_CHANGE_PASSWORD) {
                            setHuanxinLoginStatus(LOGIN_STATUS_NONE);
                            mLibListener.onImPasswordChange(mContext);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return 0 未登录，1 已登录，2 登录中
     */
    public static int getHuanxinLoginStatus() {
        return mHuanxinLoginStatus;
    }

    public static void setHuanxinLoginStatus(int status) {
        mHuanxinLoginStatus = status;
    }

    /**
     * Implemented by the host app; the three account events arrive on the main thread with the
     * application context.
     */
    public interface IMLibListener {

        String getHuanXinAppKey();

        /** 账号被删除 */
        void onUserRemoved(Context context);

        /** 账号在别处登录 */
        void onConnectionConflict(Context context);

        /** 密码被修改 */
        void onImPasswordChange(Context context);

        /** 1 教师端 */
        int getAppType();
    }
}
