/*
 * Requests the home-page summary of attendance, classroom and growth-record counts from the
 * chairman micro endpoint. The call carries no caller fields, and the result arrives as a
 * ChairmanMicroModel.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.hs.jiaobei.model.ChairmanMicroModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.Map;

/**
 * 校长微信号
 */
public class ApiChairmanMicro {
    //设置通用IP（带项目名）

    public static String getChairmanMicroUrl() {
        return BaseRequestConst.HOST_SERVER + "/micro/chairmanMicro";
    }


    /**
     * 获取首页数据（考勤统计、课堂中心班级统计、成长档案班级统计）
     *
     * @param callback
     */
    public static void getHomePageStatistics(Context context, final ApiBase.ResponseMoldel<ChairmanMicroModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // The map stays empty but still passes through RequestEntityBuilder2.build, so the request
        // takes the same route as the calls that do send fields.
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getChairmanMicroUrl() + "/getHomePageStatistics", params, callback);
    }
}
