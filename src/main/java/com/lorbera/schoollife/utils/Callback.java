/*
 * Generic single-method callback that hands one value of type T to whoever implements it.
 */
package com.lorbera.schoollife.utils;

public interface Callback<T> {
    void callback(T object);
}
