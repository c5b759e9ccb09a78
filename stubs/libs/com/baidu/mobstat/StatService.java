// Stand-in for Baidu mobile analytics: no analytics service here; every call is accepted and recorded nowhere.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean withPreference) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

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
