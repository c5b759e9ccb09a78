/*
 * Wraps one attendance-statistics request. The grade and class ids go into a parameter map,
 * RequestEntityBuilder2 converts it to a string map, and ApiBase2 posts it under the attendance
 * base URL, returning an AttendanceClockingInModel to the callback.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.hs.jiaobei.model.AttendanceClockingInModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.Map;

/**
 * 考勤相关
 */
public class ApiAttendance {
    //设置通用IP（带项目名）

    private static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/cockingIn";
    }

    /**
     * 获取签到统计
     * @param gradeId   年级id
     * @param classId   班级id
     * @param callback
     */
    public static void getClockingInNum(Context context, String gradeId, String classId, final ApiBase.ResponseMoldel<AttendanceClockingInModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("gradeId", gradeId);
        jsonparams.put("classId", classId);// 班级id

        // Both ids are put in even when null, because nothing checks them before the build.
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/getClockingInNum", params, callback);
    }

}
