/*
 * Logs a warning and forwards a caught exception to Bugly's CrashReport.postCatchedException. A
 * plain message is first wrapped in a new Exception.
 */
package com.lorbera.framework.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 上报捕获到的异常或自定义错误到 Bugly
 */
public class CrashReportUtil {

    private static final String TAG_LOG = "CrashReportUtil";

    public static void postCatchedException(String msg) {
        postCatchedException(new Exception(msg));
    }

    public static void postCatchedException(Throwable e) {
        TLog.w(TAG_LOG, "postCatchedException: " + e);
        try {
            CrashReport.postCatchedException(e);
        } catch (Throwable t) {
            TLog.w(TAG_LOG, "report failed: " + t);
        }
    }
}
