/*
 * Holds the Application given to init for use by subclasses, and declares the typed success and
 * failure callback used by request code.
 */
package com.lorbera.framework;

import android.app.Application;

/**
 * 接口基类：保存应用上下文，定义接口回调
 */
public class ApiBase {

    /**
     * Null until init runs; one value shared by every subclass.
     */
    protected static Application mApplication;

    public static void init(Application app) {
        mApplication = app;
    }

    /**
     * 接口回调，在主线程中回调
     */
    public static abstract class ResponseMoldel<T> {

        public abstract void onSuccess(T data);

        public abstract void onFailure(int code, String msg);
    }
}
