/*
 * Wraps the server's clean endpoints with the same steps as ApiCircle. Arguments go into a
 * HashMap, RequestEntityBuilder2.build turns it into a string map, and ApiBase2.post sends it to a
 * path under getCleanUrl() with the caller's ResponseMoldel. Classes, teams and rules are
 * addressed by int ids. No state is shared between calls.
 */
package com.lorbera.schoollife.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.schoollife.model.AvailableStudentModel;
import com.lorbera.schoollife.model.TeamModel;
import com.lorbera.schoollife.model.TurnModel;
import com.lorbera.schoollife.model.WeekCleanModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClean {

    /**
     * Recomputed from HOST_SERVER on each call.
     */
    public static String getCleanUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/clean";
    }

    /**
     * Sends an empty parameter map, so no class id is included. Expects a list of TurnModel.
     */
    public static void getAppList(Context context, ApiBase.ResponseMoldel<List<TurnModel>> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/getAppList", map, modelResponseModel);
    }

    /**
     * Expects the class's teams as a list of TeamModel.
     */
    public static void getTeamList(Context context, int clazzId, ApiBase.ResponseMoldel<List<TeamModel>> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/getTeamList", map, modelResponseModel);
    }

    /**
     * Expects one TurnModel, the same element type getAppList returns.
     */
    public static void getClassCleanRule(Context context, int clazzId, ApiBase.ResponseMoldel<TurnModel> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/getClassCleanRule", map, modelResponseModel);
    }

    /**
     * The result is a String whose meaning is set by the server.
     */
    public static void getIfPublish(Context context, int clazzId, ApiBase.ResponseMoldel<String> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/ifPublish", map, modelResponseModel);
    }


    /**
     * Identifies the team by teamId alone; no class id is sent.
     */
    public static void deleteTeam(Context context, int teamId, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("teamId", teamId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/deleteTeam", map, modelResponseModel);
    }

    /**
     * Sends only clazzId. Students are assigned separately through updateTeam.
     */
    public static void addTeam(Context context, int clazzId, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/addTeam", map, modelResponseModel);
    }

    /**
     * studentIds is a single String holding every id. Its joining format is up to the caller, and
     * it is sent unchanged.
     */
    public static void updateTeam(Context context, int teamId, String studentIds, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("teamId", teamId);
        param.put("studentIds", studentIds);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/updateTeam", map, modelResponseModel);
    }

    /**
     * Sends the class id together with the chosen cleanRuleId.
     */
    public static void addClassCleanRule(Context context, int clazzId, int cleanRuleId, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        param.put("cleanRuleId", cleanRuleId);

        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/addClassCleanRule", map, modelResponseModel);
    }

    /**
     * Takes both clazzId and teamId. Expects a list of AvailableStudentModel.
     */
    public static void getAvailableStudents(Context context, int clazzId, int teamId, ApiBase.ResponseMoldel<List<AvailableStudentModel>> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        param.put("teamId", teamId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/getAvailableStudents", map, modelResponseModel);
    }

    /**
     * Expects the class's entries as a list of WeekCleanModel.
     */
    public static void getCleanList(Context context, int clazzId, ApiBase.ResponseMoldel<List<WeekCleanModel>> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCleanUrl() + "/getCleanList", map, modelResponseModel);
    }

}
