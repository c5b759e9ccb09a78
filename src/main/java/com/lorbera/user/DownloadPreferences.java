/*
 * Stores each user's download records in a private SharedPreferences file as one JSON list under
 * the key "download_" plus the user id. init must run first, because prefs stays null until it
 * does. getList decodes the list with Gson and falls back to an empty list. setList replaces the
 * whole stored list.
 */
package com.lorbera.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbera.user.model.DownloadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录：每个用户一条列表（以用户id为key，Gson保存），列表中一个url只有一条记录
 */
public class DownloadPreferences {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("download_record", Context.MODE_PRIVATE);
    }

    /**
     * 按保存顺序（先下载的在前）返回，没有记录时返回空列表
     */
    public static List<DownloadModel> getList(String userId) {
        List<DownloadModel> list = null;
        try {
            // A missing key gives null input, which Gson returns as null, and malformed JSON
            // throws and is caught; both cases end in the empty-list fallback below.
            list = new Gson().fromJson(prefs.getString("download_" + userId, null),
                    new TypeToken<List<DownloadModel>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadModel>() : list;
    }

    /**
     * 读取后在主线程回调
     */
    public static void getList(String userId, final CallbackList callback) {
        final List<DownloadModel> list = getList(userId);
        // The read happens on the calling thread; only the callback is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadSuccess(list);
            }
        });
    }

    public static void setList(String userId, List<DownloadModel> list) {
        // Overwrites the whole stored list, so the list passed in must be complete. apply writes
        // to disk asynchronously.
        prefs.edit().putString("download_" + userId, new Gson().toJson(list)).apply();
    }

    public interface CallbackList {
        void onLoadSuccess(List<DownloadModel> list);
    }
}
