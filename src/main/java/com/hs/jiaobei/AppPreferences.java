/*
 * Persists app-level flags and two JSON-backed records in the preferences store that
 * BasePreferences supplies. The plain getters read a fixed key with a default, and the setters
 * write it through an editor passed to submit. The live-time record sits in a static field that
 * works as a read-through cache over its stored string, so set, get and remove must keep the field
 * and the stored value in step. The attendance reminder list is parsed fresh from stored JSON on
 * every read.
 */
package com.hs.jiaobei;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.jiaobei.model.AttendanceRemindModel;
import com.hs.jiaobei.model.LookmeVideoPlayedModel;
import com.lorbera.framework.BasePreferences;
import com.lorbera.framework.utils.TLog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 说明：App首选项工具类
 */
public class AppPreferences extends BasePreferences {

    private static String TAG = "AppPreferences_";

    private static final String KEY_LIVE_TIME_DATA = "live_time_data";                                  //微课堂直播上报数据(字符串)
    private static final String KEY_ATTENDANCE_REMIND_LIST = "attendance_remind_list";                  //考勤打卡提醒list

    /**
     * In-memory copy of the live-time record. Once it is non-null, getLiveTimeDataAsModel returns
     * it without touching preferences, so only the setter and removeLiveTimeData should change it.
     */
    private static LookmeVideoPlayedModel videoPlayedModel;

    public static boolean getIsAgree() {
        // Defaults to false, so a fresh install counts as not agreed. MyApplication skips crash
        // handling, sharing, IM and push setup until this returns true.
        return getPrefs().getBoolean("isAgree", false);
    }

    public static void setIsAgree(boolean isAgree) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("isAgree", isAgree);
        submit(editor);
    }

    public static boolean getGuideShow() {
        // Both guide flags default to true until a setter stores false.
        return getPrefs().getBoolean("guideShow", true);
    }

    public static void setGuideShow(boolean guideShow) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("guideShow", guideShow);
        submit(editor);
    }

    public static boolean getGuideFirst() {
        return getPrefs().getBoolean("guideFirst", true);
    }

    public static void setGuideFirst(boolean guideFirst) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("guideFirst", guideFirst);
        submit(editor);
    }

    public static int getUseOnlineServer() {
        return getPrefs().getInt("useOnlineServer", 0);
    }

    public static void setUseOnlineServer(int useOnlineServer) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("useOnlineServer", useOnlineServer);
        submit(editor);
    }

    public static String getH5Server() {
        // Null when never set; MyApplication's getH5ServerAddr then falls back to its built-in
        // address.
        return getPrefs().getString("h5Server", null);
    }

    public static void setH5Server(String h5Server) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("h5Server", h5Server);
        submit(editor);
    }

    public static void setLiveTimeData(LookmeVideoPlayedModel _videoPlayedModel) {
        TLog.i(TAG, "setLiveTimeData ... ");
        // The cache is replaced together with the stored value, so a later get returns this same
        // object rather than a reparsed copy.
        videoPlayedModel = _videoPlayedModel;
        set(KEY_LIVE_TIME_DATA, videoPlayedModel);
    }

    public static LookmeVideoPlayedModel getLiveTimeDataAsModel() {
        TLog.i(TAG, "getLiveTimeDataAsModel ... ");
        // Stored JSON is parsed only on a cache miss, such as the first call after process start.
        // A missing, empty or unparsable string leaves the cache null and returns null, so the
        // next call tries again.
        if (videoPlayedModel == null) {
            String str = getPrefs().getString(KEY_LIVE_TIME_DATA, null);
            if (str != null && str.length() > 0) {
                try {
                    videoPlayedModel = new Gson().fromJson(str, LookmeVideoPlayedModel.class);
                } catch (Exception e) {
                }
            }
        }
        return videoPlayedModel;
    }

    public static void removeLiveTimeData() {
        TLog.i(TAG, "removeLiveTimeData ... ");
        videoPlayedModel = null;
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(KEY_LIVE_TIME_DATA);
        // commit writes synchronously, so the key is gone from the store when this method returns.
        editor.commit();
    }

    /**
     * 设置考勤打卡提醒信息，传null时清除
     */
    public static void setAttendanceClockRemind(List<AttendanceRemindModel> _list) {
        // Null removes the key rather than storing an empty value, so getAttendanceClockRemind
        // then returns null.
        if (_list == null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.remove(KEY_ATTENDANCE_REMIND_LIST);
            editor.commit();
        } else {
            set(KEY_ATTENDANCE_REMIND_LIST, _list);
        }
    }

    /**
     * 获取考勤打卡提醒信息
     */
    public static List<AttendanceRemindModel> getAttendanceClockRemind() {
        String str = getPrefs().getString(KEY_ATTENDANCE_REMIND_LIST, null);
        TLog.i(TAG, "getAttendanceClockRemind jsonStr: " + str);
        if (str != null && str.length() > 0) {
            List<AttendanceRemindModel> list = null;
            try {
                // The TypeToken carries the generic element type, so Gson builds
                // AttendanceRemindModel items instead of generic maps.
                Type type = new TypeToken<List<AttendanceRemindModel>>() {
                }.getType();
                list = new Gson().fromJson(str, type);
            } catch (Exception e) {
            }
            // Null when parsing throws; a stored JSON array with no items yields an empty list
            // instead.
            return list;
        }
        return null;
    }

}
