/*
 * Client calls for live camera viewing and class permissions. The camera-platform base covers
 * playback dates, playback by camera and time range, identity types, live lists, live covers and
 * live orders. The clazz base covers listing classes and switching class permissions on or off.
 * Every method fills a parameter map, converts it with RequestEntityBuilder2 and posts through
 * ApiBase2 to the given callback. The cover and order calls take no Context and use the
 * context-free post overload.
 */
package com.hs.jiaobei.api;

import android.content.Context;
import android.text.TextUtils;

import com.hs.jiaobei.model.BackLookmeDataModel;
import com.hs.jiaobei.model.CheckClassListModel;
import com.hs.jiaobei.model.LookmeListModel;
import com.hs.jiaobei.model.LookmeListModel242;
import com.hs.jiaobei.model.LookmeTypeModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线直播
 *
 */
public class ApiLookme {

    //设置通用IP（带项目名）

    public static String getCameraPlatfromUrl() {
        // This is the base for every camera call in this class; each call appends its endpoint,
        // e.g. base plus /getLookingBack.
        return BaseRequestConst.HOST_SERVER + "/teacher/cameraPlatfrom";
    }

    public static String getClazzUrl() {
        // This is the base for the class-permission calls, which add a further /studentClazz
        // segment before the endpoint name.
        return BaseRequestConst.HOST_SERVER + "/teacher/clazz";
    }

    /**
     * 批量修改班级权限
     *
     * @param ids      选中班级权限id
     * @param state    1：启用 2：禁用
     * @param callback
     */
    public static void updateClazzState(Context context, String ids, int state,
                                        final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("ids", ids);
        // Ids is one string carrying every selected permission id, so a single request updates
        // many classes; state 1 enables them all and 2 disables them all.
        jsonparams.put("state", state);

        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getClazzUrl() + "/studentClazz/updateClazzState", params, callback);
    }

    /**
     * 查询班级列表
     *
     * @param page
     * @param count
     * @param callback
     */
    public static void appPageChangeClazz(Context context, int page, int count,
                                          final ApiBase.ResponseMoldel<CheckClassListModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("page", page);
        // Page and count are sent as given with no bounds check, so a zero or negative page
        // reaches the request unchanged.
        jsonparams.put("count", count);

        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getClazzUrl() + "/studentClazz/appPageChangeClazz", params, callback);
    }

    /**
     * 获取有回看的日期数据
     *
     * @param callback
     */
    public static void getLookingBackDate(Context context, final ApiBase.ResponseMoldel<List<BackLookmeDataModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();

        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // No date, camera or class filter is put into this request.
        ApiBase2.post(context, getCameraPlatfromUrl() + "/getLookingBackDate", params, callback);
    }

    /**
     * 获取某个日期的回看信息
     *
     * @param serialNumber 摄像头id
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param callback
     */
    public static void getLookingBack(Context context, String serialNumber, String startTime, String endTime,
                                      final ApiBase.ResponseMoldel<String> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("serialNumber", serialNumber);
        jsonparams.put("startTime", startTime);
        // Start and end times are strings passed unparsed, so the caller must supply them already
        // formatted; the reply comes back as a String, not a model.
        jsonparams.put("endTime", endTime);

        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getCameraPlatfromUrl() + "/getLookingBack", params, callback);
    }

    /**
     * 获取身份类型
     *
     * @param callback
     */
    public static void getCameraPlatfromTypeList(Context context, final ApiBase.ResponseMoldel<List<LookmeTypeModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getCameraPlatfromUrl() + "/getCameraPlatfromTypeList", params, callback);
    }

    /**
     * 获取全景
     *
     * @param callback
     */
    public static void getCameraPlatformList(Context context, String classId,
                                             final ApiBase.ResponseMoldel<LookmeListModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("classId", classId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // The path is appGetCameraPlatformList. getCameraPlatformListInHome sends the same classId
        // to appGetCameraPlatformListPage and gets back the same LookmeListModel type.
        ApiBase2.post(context, getCameraPlatfromUrl() + "/appGetCameraPlatformList", params, callback);
    }


    /**
     * 获取直播列表数据(根据本地版本需要处理)
     *
     * @param callback
     */
    public static void appGetCameraPlatformList242(Context context, String classId,
                                                   final ApiBase.ResponseMoldel<List<LookmeListModel242>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("classId", classId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // Posts to the New endpoint and expects a list of LookmeListModel242, rather than the
        // single LookmeListModel that getCameraPlatformList returns.
        ApiBase2.post(context, getCameraPlatfromUrl() + "/appGetCameraPlatformListNew", params, callback);
    }

    /**
     * 获取直播列表数据by type(根据本地版本需要处理)
     *
     * @param callback
     */
    public static void appGetCameraPlatformListByType(Context context, String classId,String type,
                                                   final ApiBase.ResponseMoldel<List<LookmeListModel242>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // ClassId is left out entirely when null or empty, so no key is sent rather than an empty
        // value.
        if (!TextUtils.isEmpty(classId))
            jsonparams.put("classId", classId);
        // Type is added without any check, even when it is null or empty.
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getCameraPlatfromUrl() + "/appGetCameraPlatformListByType", params, callback);
    }

    /**
     * 获取直播列表数据(主页展示)
     *
     * @param callback
     */
    public static void getCameraPlatformListInHome(Context context, String classId,
                                                   final ApiBase.ResponseMoldel<LookmeListModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("classId", classId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getCameraPlatfromUrl() + "/appGetCameraPlatformListPage", params, callback);
    }

    /**
     * 截取直播封面
     *
     * @param id
     * @param liveCover
     * @param callback
     */
    public static void updateliveCover(String id, String liveCover,
                                       final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("id", id);
        jsonparams.put("liveCover", liveCover);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // No Context is taken here, so this uses the ApiBase2.post overload that has no context
        // argument.
        ApiBase2.post(getCameraPlatfromUrl() + "/updateliveCover", params, callback);
    }

    /**
     * 直播订单获取（用于更新在线时间）
     *
     * @param key
     * @param callback
     */
    public static void getCameraPlatformOrder(String cameraId, String key, int time, String schoolId, String userId, final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("key", key);
        jsonparams.put("cameraId", cameraId);
        // Time is sent as an int together with the camera, key and school ids; the doc says this
        // order is used to update online time.
        jsonparams.put("time", time);
        jsonparams.put("schoolId", schoolId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        String url = getCameraPlatfromUrl() + "/appGetCameraPlatformOrder";
        // UserId is put into the map after RequestEntityBuilder2.build has run, so it does not
        // pass through the builder. It is added only when non-empty. For example, an empty userId
        // sends only key, cameraId, time and schoolId.
        if(!TextUtils.isEmpty(userId)){
            params.put("userId", userId);
        }
        // Like updateliveCover, this posts without a Context, using the URL built just above.
        ApiBase2.post(url, params, callback);
    }

}
