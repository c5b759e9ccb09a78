/*
 * Result callback with arbitrary data on success, or a code and message on failure.
 */
package com.lorbera.framework.utils;

/**
 * 通用结果回调
 */
public interface Callback {

    void onSuccess(Object data);

    void onFailure(int code, String msg);
}
