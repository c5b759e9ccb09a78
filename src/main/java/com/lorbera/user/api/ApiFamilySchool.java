/*
 * Calls the teacher service's familySchool endpoints to read and change the user's family-school
 * circle state, and to read, switch or close a group's aphorism setting. Each method copies its
 * arguments into a parameter map without checks. It wraps the map with RequestEntityBuilder2.build
 * and posts it through ApiBase2 under the teacher base URL, and the typed result reaches the
 * callback.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.UserWhiteModel;

import java.util.HashMap;
import java.util.Map;

public class ApiFamilySchool {

    /**
     * Builds the same base as ApiDirectors.getTeacherUrl, but the two are separate methods, so a
     * path change must be made in both.
     */
    public static String getTeacherUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher";
    }


    //获取班级家校圈状态
    public static void getUserWhite(Context context, ApiBase.ResponseMoldel<UserWhiteModel> callback) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/familySchool/getUserWhite", request, callback);
    }

    //修改家校圈状态
    public static void updateUserWhite(Context context, int state, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        // No range check: any int is sent as the state, e.g. 0 goes out as state=0.
        params.put("state", state);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/familySchool/updateUserWhite", request, callback);
    }

    //获取群名言状态
    public static void getGroupState(Context context, String groupId, ApiBase.ResponseMoldel<Map<String, String>> callback) {
        Map<String, Object> params = new HashMap<>();
        // groupId is forwarded as given, null included; getGroupState, groupAphorism and
        // closeGroupAphorism send the same body and differ only by path.
        params.put("groupId", groupId);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/familySchool/getGroupState", request, callback);
    }

    //群名言切换
    public static void groupAphorism(Context context, String groupId, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        // Returns no typed data; the callback takes Object, as with updateUserWhite.
        ApiBase2.post(context, getTeacherUrl() + "/familySchool/groupAphorism", request, callback);
    }

    //关闭群名言
    public static void closeGroupAphorism(Context context, String groupId, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getTeacherUrl() + "/familySchool/closeGroupAphorism", request, callback);
    }


    
}
