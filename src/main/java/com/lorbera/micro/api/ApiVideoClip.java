/*
 * Static request helpers for the /micro/videoClip endpoints, built the same way as the transcribe
 * helpers: a fresh HashMap of fields, passed through RequestEntityBuilder2.build, then posted with
 * the caller's typed callback. The calls cover a copywriting hint, a clip list over an optional
 * time range, submitting a clip, a status lookup by key and renaming a video. The field name key
 * is shared by videoClip and checkeVideoClipStatue.
 */
package com.lorbera.micro.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.micro.model.ClipText;
import com.lorbera.micro.model.RecordModel;
import com.lorbera.micro.model.VideoClipStatusModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiVideoClip {

    public static String getBaseUrl() {
        return BaseRequestConst.HOST_SERVER + "/micro/videoClip";
    }



    /**
     * 文案量提示
     *
     * @param context        上下文实例
     * @param responseMoldel 回调函数
     */
    public static void getVideoClipCopywriting(Context context,   final ApiBase.ResponseMoldel<ClipText> responseMoldel) {
        // No parameters are sent; the empty map still goes through build before posting.
        Map paramsMap = new HashMap<>();
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/getVideoClipCopywriting", paramsMap, responseMoldel);
    }

    public static void getVideoClip(Context context, String startTime, String endTime,final ApiBase.ResponseMoldel<List<RecordModel>> responseMoldel) {
        Map paramsMap = new HashMap<>();
        // Both bounds must be non-empty for either to be sent; otherwise the list request carries
        // no time fields.
        if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
            paramsMap.put("startTime", startTime);
            paramsMap.put("endTime", endTime);
        }
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/getVideoClip", paramsMap, responseMoldel);

    }


    /**
     * 剪辑
     */
    public static void videoClip(Context context, String name, String clazzId, String key, String videoUrl, String timeList, final ApiBase.ResponseMoldel<Object> responseMoldel) {
        // timeList arrives already as a String and is put unchanged; this method neither builds
        // nor checks its format.
        Map paramsMap = new HashMap<>();
        paramsMap.put("name", name);// 视频名字
        paramsMap.put("clazzId", clazzId);   //	班级id
        paramsMap.put("key", key);   //	原视频key
        paramsMap.put("videoUrl", videoUrl);   //	视频url
        paramsMap.put("timeList", timeList);   //	时间列表
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/videoClip", paramsMap, responseMoldel);
    }

    public static void checkeVideoClipStatue(Context context, String key, final ApiBase.ResponseMoldel<VideoClipStatusModel> responseMoldel) {
        Map paramsMap = new HashMap<>();
        // key is the only field sent, under the same name videoClip uses for the source video.
        paramsMap.put("key", key);
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/checkeVideoClipStatue", paramsMap, responseMoldel);
    }


    public static void updateVideo(Context context, String id, String name, final ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map paramsMap = new HashMap<>();
        // This rename sends the field id, whereas ApiRecord.updateMaterial sends materialId to its
        // own endpoint.
        paramsMap.put("id", id); // 微课id
        paramsMap.put("name", name); //名字
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/updateVideo", paramsMap, responseMoldel);
    }


}
