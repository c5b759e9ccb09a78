// Stand-in for the JPush SDK: no push service here; every call succeeds and only logs, no message ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String TAG_LOG = "JPushInterface";

    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Only logs, and only after setDebugMode(true); the JPush SDK starts its push service here.
     */
    public static void init(Context context) {
        log("init: 推送服务不可用");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        log("setAlias " + sequence + ": " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        log("setTags " + sequence + ": " + tags);
    }

    public static void cleanTags(Context context, int sequence) {
        log("cleanTags " + sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        log("deleteAlias " + sequence);
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG_LOG, msg);
        }
    }
}
