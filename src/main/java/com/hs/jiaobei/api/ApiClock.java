/*
 * Posts two parameterless requests under the teacher clock-in base URL. One returns the clock-in
 * detail page as a HomeClockModel. The other returns the clock-in time list as
 * AttendanceRemindModel entries. Both share the private URL helper, and neither depends on the
 * other's result.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.hs.jiaobei.model.AttendanceRemindModel;
import com.hs.jiaobei.model.HomeClockModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡相关
 */
public class ApiClock {
    //设置通用IP（带项目名）

    private static String getUserUrl() {
        // Private, so only the two calls in this class build paths from it.
        return BaseRequestConst.HOST_SERVER + "/teacher/teacherClock";
    }

    /**
     * 获取打卡详细页
     *
     * @param callback
     */
    public static void getTeacherClockPage(Context context, final ApiBase.ResponseMoldel<HomeClockModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/getTeacherClockPage", params, callback);
    }

    /**
     * 获取打卡列表
     *
     * @param callback
     */
    public static void getTeacherTimeList(Context context, final ApiBase.ResponseMoldel<List<AttendanceRemindModel> > callback) {
        // Uses the same empty-body pattern as the page call; only the endpoint path and the result
        // type differ.
        Map<String, Object> jsonparams = new HashMap<>();
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/getTeacherTimeList", params, callback);
    }

}
