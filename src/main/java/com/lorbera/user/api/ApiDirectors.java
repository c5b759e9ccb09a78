/*
 * Posts teacher-service requests for headcount statistics, the school's student clock-in summary,
 * and the stage and grade lists used when composing messages. Every method sends an empty
 * parameter map wrapped by RequestEntityBuilder2.build, the builder whose common parameters
 * UserLibManager keeps the token in. Each request is posted with ApiBase2 under the teacher base
 * URL, and ApiBase2 delivers the typed result to the callback.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.directors.MsgStageModel;
import com.lorbera.user.model.directors.SchoolStudentClockModel;
import com.lorbera.user.model.directors.StageModel;
import com.lorbera.user.model.directors.StudentStatisticsModel;
import com.lorbera.user.model.directors.TeacherTotalModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiDirectors {

    /**
     * Rebuilt on each call from HOST_SERVER, so the teacher base URL always follows the current
     * host value.
     */
    public static String getTeacherUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher";
    }

    public static void getStudentStatistics(Context context, ApiBase.ResponseMoldel<StudentStatisticsModel> callback) {
        // No endpoint-specific fields: the body holds only what RequestEntityBuilder2.build adds.
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/clazz/studentCount/home", request, callback);
    }

    //领导者校长获取学校学生打卡信息
    public static void getStuClockInChairman(Context context, ApiBase.ResponseMoldel<SchoolStudentClockModel> callback) {
        Map<String, Object> params = new HashMap<>();

        // Same empty-body pattern; only the path and the callback's result type differ between
        // these methods.
        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/cockingIn/getStuClockInChairman", request, callback);
    }

    //获取学部列表
    public static void getStageList(Context context, ApiBase.ResponseMoldel<List<StageModel>> callback) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/comm/getStageList", request, callback);
    }

    //领导者消息中心校长发消息年级列表
    public static void listChairmanGrade(Context context, ApiBase.ResponseMoldel<List<MsgStageModel>> callback) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/message/listChairmanGrade", request, callback);
    }

    public static void getTeacherCount(Context context, ApiBase.ResponseMoldel<TeacherTotalModel> callback) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        // Returns a TeacherTotalModel, where getStudentStatistics returns a
        // StudentStatisticsModel; the two paths differ only in teacherCount versus studentCount.
        ApiBase2.post(context, getTeacherUrl() + "/clazz/teacherCount/home", request, callback);
    }





}
