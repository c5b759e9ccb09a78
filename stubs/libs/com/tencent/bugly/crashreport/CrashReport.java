// Stand-in for the Bugly crash-report SDK (com.tencent.bugly:crashreport), which is not served: it only logs.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void postCatchedException(Throwable thr) {
        Log.i("CrashReport", "postCatchedException: " + thr);
    }
}
