// Stand-in for Baidu mobile analytics: no analytics service here; every call is accepted, and the pages and events
// that would be sent are only written to the log (tag "StatService").
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

import android.util.Log;

import java.util.Map;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean withPreference) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void onPageStart(Context context, String pageName) {
        Log.i("StatService", "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i("StatService", "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("StatService", "event " + eventId + " " + label);
    }

    /**
     * This overload and the duration and start/end calls below do nothing, not even log; Baidu's
     * SDK records and reports each of them.
     */
    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds,
                                       Map<String, String> attributes) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label, Map<String, String> attributes) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
