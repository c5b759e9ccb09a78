// Stand-in for the AdHub ads SDK entry: init succeeds, but no ad is ever available here.
package com.adhub.ads;

import android.content.Context;
import android.util.Log;

public class AdHubs {

    public static void init(Context context, String appId) {
        Log.d("AdHubs", "init " + appId + ": 广告服务不可用");
    }
}
