/*
 * One-method interface that hands an async result of type T to the caller.
 */
package com.lorbera.micro.lesson.model;

/**
 * 异步结果的回调
 */
public interface Callback<T> {
    void callback(T data);
}
