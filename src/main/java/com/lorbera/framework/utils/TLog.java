/*
 * Wraps android.util.Log so that every level can be silenced by one flag.
 */
package com.lorbera.framework.utils;

import android.util.Log;

/**
 * 日志
 */
public class TLog {

    /**
     * Public and mutable, so setting it to false at any time stops all four methods from logging.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null msg into the text "null" instead of handing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
