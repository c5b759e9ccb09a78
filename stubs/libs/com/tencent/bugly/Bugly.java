// Stand-in for the Bugly SDK entry: no crash/upgrade service here; init and setUserId succeed and send nothing.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
        Log.d("Bugly", "init " + appId + ": 升级服务不可用");
    }

    public static void setUserId(Context context, String userId) {
    }
}
