/*
 * Growth-record calls for a class or a student. They check whether a class may publish a day or
 * night record, list students with their fill state, read one student's five averaged records, and
 * save a batch of scores. Each call fills a parameter map, passes it through RequestEntityBuilder2
 * and posts it under the growth-record base URL. The classId and type pair is sent by three of the
 * calls, with type 1 for daytime and 2 for night.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.hs.jiaobei.model.GrowthRecordResultModel;
import com.hs.jiaobei.model.GrowthStatusModel;
import com.hs.jiaobei.model.GrowthStudentEditModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成长档案
 */
public class ApiGrowth {
    //设置通用IP（带项目名）

    public static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/growthRecord";
    }

    /**
     * 判断是否可发布成长档案
     *
     * @param classId  班级id
     * @param type     1:白天 2：晚上
     * @param callback
     */
    public static void judgeGrowthRecord(Context context, String classId, int type,
                                         final ApiBase.ResponseMoldel<GrowthStatusModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("classId", classId);
        // Type is sent as a number, using the same day/night coding as listStudentRecord and
        // addGrowthRecord.
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/judgeGrowthRecord", params, callback);
    }

    /**
     * 学生列表
     *
     * @param classId       班级id
     * @param type          1:白天 2：晚上
     * @param newRecordType 如果全部填写，老人展示填写的状态设置未填写  没必要找到当前需要填写的人 (0:不管人是否填写   1：人已填写的需要在人列表底部 未填的在最上面)
     * @param callback
     */
    public static void listStudentRecord(Context context, String classId, int type, int newRecordType,
                                         final ApiBase.ResponseMoldel<List<GrowthStudentEditModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("classId", classId);
        jsonparams.put("type", type);
        // With 0 the order is left alone. With 1, students already filled go to the bottom and
        // unfilled ones go to the top.
        jsonparams.put("newRecordType", newRecordType);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/listStudentRecord", params, callback);
    }

    /**
     * 获取5条平均成长档案数据
     *
     * @param callback
     */
    public static void getStudentAverageRecordFive(Context context, String studentId,
                                                   final ApiBase.ResponseMoldel<GrowthRecordResultModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // Only the student id is sent; the five in the method name is not passed as a count.
        jsonparams.put("studentId", studentId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/getStudentAverageRecordFive", params, callback);
    }

    /**
     * 新增成长档案（批量）
     *
     * @param classId    班级id
     * @param type       1:白天 2：晚上
     * @param argument   内容  type为1： { （数字：1 保护身体   2 安心睡觉）
     *                   [{studentId：学生id，argumentOne：健康状态(分数)  argumentTwo：排便状况(分数) argumentThree：午睡状况(分数)}]}
     *                   type为2： {  [{studentId：学生id，argumentOne：用餐状况(分数)  argumentTwo：情绪状况(分数) argumentThree：活动状况(分数)}]}
     * @param recordId   记录id
     * @param callback
     */
    public static void addGrowthRecord(Context context, String classId, int type, String argument, int saveType, String recordId,
                                       final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("classId", classId);
        jsonparams.put("type", type);
        // Argument is one string built by the caller, holding an entry per student with three
        // scores whose meaning changes with type; it goes into the map as a single value, not as
        // nested objects.
        jsonparams.put("argument", argument);
        // SaveType has no doc here and is forwarded as a number without any check.
        jsonparams.put("saveType", saveType);
        // A null recordId becomes an empty string, so the key is always present. For example, a
        // first save with recordId null sends recordId as "".
        jsonparams.put("recordId", recordId == null ? "" : recordId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/addGrowthRecord", params, callback);
    }

}
