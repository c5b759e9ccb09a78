/*
 * Uploads a locally stored record of live-video watch time through ApiLookme and clears the local
 * copy once the server accepts it. handleVideoWatchTime reads the record from AppPreferences and
 * delegates to uploadVideoWatchTimeToServer. That method repeats the null and positive-time
 * checks, so it can also be called directly with a model the caller built.
 */
package com.hs.jiaobei.utils;

import com.hs.jiaobei.AppPreferences;
import com.hs.jiaobei.api.ApiLookme;
import com.hs.jiaobei.model.LookmeVideoPlayedModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.TLog;

/**
 * 直播观看时长处理的类
 *
 */
public class LookmeHelper {
    private static String TAG = LookmeHelper.class.getSimpleName();

    // 判断一下是否有本地保存的播放时长数据，有就上传服务器
    public static void handleVideoWatchTime() {
        LookmeVideoPlayedModel model = AppPreferences.getLiveTimeDataAsModel();
        if (model == null) {
            return;
        }
        Integer watchTime = model.getTime();
        if (watchTime != null && watchTime > 0) {
            uploadVideoWatchTimeToServer(model);
        }
    }

    // 如果有播放时长就上传服务器
    public static void uploadVideoWatchTimeToServer(LookmeVideoPlayedModel model) {
        if (model == null) {
            return;
        }
        Integer watchTime = model.getTime();
        if (watchTime != null && watchTime > 0) {
            TLog.i(TAG, "uploadVideoWatchTimeToServer....");
            ApiLookme.getCameraPlatformOrder(model.getId(), model.getKeyUUID(),
                    watchTime, model.getSchoolId(), model.getRealUserId(),
                    new ApiBase.ResponseMoldel<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            // 成功的话，可以将本地的视频时长数据清理掉
                            AppPreferences.removeLiveTimeData();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // A failure is reported through CrashReportUtil, and the stored record
                            // is left untouched.
                            CrashReportUtil.postCatchedException("uploadVideoWatchTimeToServer()::onFailure()::errorMsg:" + errorMsg);
                        }
                    });
        }

    }
}
