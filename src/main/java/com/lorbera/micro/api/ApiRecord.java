/*
 * Static request helpers for the /micro/transcribe endpoints. Each method fills a fresh raw
 * HashMap with request fields, passes it through RequestEntityBuilder2.build, and posts the
 * returned map to getBaseUrl() plus an endpoint path. The caller's callback goes to ApiBase2.post
 * unchanged, typed by the response it expects. The helpers keep no state between calls; the only
 * shared input is the host prefix.
 */
package com.lorbera.micro.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.micro.model.RecordClassModel;
import com.lorbera.micro.model.RecordModel;
import com.lorbera.micro.model.RecordStatusModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiRecord {
    /**
     * Every endpoint below is appended to this prefix, e.g. getBaseUrl() + "/deleteMaterial".
     */
    public static String getBaseUrl() {
        return BaseRequestConst.HOST_SERVER + "/micro/transcribe";
    }

    /**
     * 查询教师的全部可转码视频
     *
     * @param context        上下文实例
     * @param responseMoldel 回调函数
     */
    public static void getListMaterial(Context context, String startTime, String endTime,final ApiBase.ResponseMoldel<List<RecordModel>>  responseMoldel) {
        Map paramsMap = new HashMap<>();
        // The time range is sent only as a pair: if either bound is null or empty, neither key is
        // added and an empty map goes to build.
        if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
            paramsMap.put("startTime", startTime);
            paramsMap.put("endTime", endTime);
        }
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/getListMaterial", paramsMap, responseMoldel);
    }


    public static void checkMaterialStatus(Context context,final ApiBase.ResponseMoldel<RecordStatusModel>  responseMoldel) {
        Map paramsMap = new HashMap<>();
        // No fields are added, yet the empty map still passes through build, so the posted body is
        // whatever build yields for no parameters.
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/checkMaterialStatus", paramsMap, responseMoldel);
    }





    public static void listUserClazz(Context context, final ApiBase.ResponseMoldel<List<RecordClassModel>>  responseMoldel) {
        Map paramsMap = new HashMap<>();
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        // Same empty-map pattern as checkMaterialStatus; only the endpoint and the expected list
        // type differ.
        ApiBase2.post(context, getBaseUrl() + "/listUserClazz", paramsMap, responseMoldel);
    }

    public static void transcribeMicrolecture(Context context, String serialNumber, String key, String clazzId, String sujectId,int status, final ApiBase.ResponseMoldel<Object> responseMoldel) {
        // Arguments are put as given; HashMap accepts null values, so a null String is passed on
        // rather than rejected here.
        Map paramsMap = new HashMap<>();
        paramsMap.put("serialNumber",serialNumber);//  SN码
        paramsMap.put("key",key);  // 云回放视频编号
        paramsMap.put("clazzId",clazzId);   //	班级id
        paramsMap.put("sujectId",sujectId);  // 学科id
        // The int status is autoboxed to an Integer, so the raw map mixes String and Integer
        // values.
        paramsMap.put("status",status);   //	状态
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/transcribeMicrolecture", paramsMap, responseMoldel);
    }

    public static void updateMaterial(Context context, String materialId, String name, final ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map paramsMap = new HashMap<>();
        paramsMap.put("materialId", materialId); // 素材id
        paramsMap.put("name", name); //名字
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/updateMaterial", paramsMap, responseMoldel);
    }

    public static void deleteMaterial(Context context, int ifSource, String materialId, final ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map paramsMap = new HashMap<>();
        // ifSource is stored as an Integer, unlike the String materialId beside it.
        paramsMap.put("ifSource", ifSource);//  素材来源
        paramsMap.put("materialId", materialId);  //素材id
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getBaseUrl() + "/deleteMaterial", paramsMap, responseMoldel);
    }


}
