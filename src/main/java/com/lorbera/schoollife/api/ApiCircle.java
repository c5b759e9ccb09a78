/*
 * Wraps the server's circle endpoints as static calls. Each method puts its arguments into a
 * HashMap keyed by the server's field names and turns it into a string map with
 * RequestEntityBuilder2.build. It then posts that map with ApiBase2.post to a path under
 * getCircleUrl(). The result goes to the caller's ResponseMoldel, whose type parameter names the
 * expected result model. The methods share no state and need no call order.
 */
package com.lorbera.schoollife.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.schoollife.model.ActiveDetailModal;
import com.lorbera.schoollife.model.ApplyModal;
import com.lorbera.schoollife.model.CollectCircleModel;
import com.lorbera.schoollife.model.FirstComment;
import com.lorbera.schoollife.model.OrderModle;
import com.lorbera.schoollife.model.SchoolCircleModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiCircle {

    /**
     * Built on every call, so it reflects the current BaseRequestConst.HOST_SERVER. Each path
     * below is appended to it.
     */
    public static String getCircleUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/circle";
    }

    /**
     * Fetches one page of a class's circle posts. page and count go to the server unchanged, with
     * no range checks here.
     */
    public static void getCircleList(Context context, int clazzId, int page, int count, ApiBase.ResponseMoldel<SchoolCircleModel> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        param.put("page", page);
        param.put("count", count);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/appPageList", map, modelResponseModel);
    }

    /**
     * Takes the same paging parameters as getCircleList, but posts to the collection-list path and
     * expects a CollectCircleModel.
     */
    public static void getAppPageCollectionList(Context context, int clazzId, int page, int count, ApiBase.ResponseMoldel<CollectCircleModel> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("clazzId", clazzId);
        param.put("page", page);
        param.put("count", count);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/appPageCollectionList", map, modelResponseModel);
    }


    /**
     * Sends only the post's dynamicId. The callback is typed Object, so no particular result model
     * is expected.
     */
    public static void addDynamicCollection(Context context, String dynamicId, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/addDynamicCollection", map, modelResponseModel);
    }


    /**
     * Same request shape as addDynamicCollection, posted to /addDynamicLike.
     */
    public static void addDynamicLike(Context context, String dynamicId, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/addDynamicLike", map, modelResponseModel);
    }


    /**
     * Adds a top-level comment to a post. The created comment comes back as a FirstComment.
     */
    public static void addCommentFirst(Context context, String dynamicId, String text, ApiBase.ResponseMoldel<FirstComment> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        param.put("text", text);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/addCommentFirst", map, modelResponseModel);
    }

    /**
     * A reply is keyed by commentId and toId instead of dynamicId, so the post id itself is not
     * sent.
     */
    public static void addCommentSecond(Context context, String toId, String commentId, String text, ApiBase.ResponseMoldel<String> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("toId", toId);
        param.put("commentId", commentId);
        param.put("text", text);

        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/addCommentSecond", map, modelResponseModel);
    }


    /**
     * Uses the /activity/ subpath and expects an ActiveDetailModal holding prices, flags and sign
     * records.
     */
    public static void getActivityDetail(Context context, String dynamicId, ApiBase.ResponseMoldel<ActiveDetailModal> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/activity/getDetail", map, modelResponseModel);
    }

    /**
     * Uses the /info/ subpath. The result is typed as a plain String rather than a model.
     */
    public static void getInfoDetail(Context context, String dynamicId, ApiBase.ResponseMoldel<String> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/info/getDetail", map, modelResponseModel);
    }

    /**
     * The counts and price arrive as Strings and are forwarded unchanged. Nothing here checks that
     * price matches the counts. The result is an OrderModle.
     */
    public static void addActivitySign(Context context, String activityId, String parentCount, String childCount, String price, ApiBase.ResponseMoldel<OrderModle> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("activityId", activityId);
        param.put("parentCount", parentCount);
        param.put("childCount", childCount);
        param.put("price", price);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/activity/addActivitySign", map, modelResponseModel);
    }


    /**
     * Posts to /appDeleteDynamic with just the dynamicId. The callback is untyped.
     */
    public static void addDeleteDynamic(Context context, String dynamicId, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/appDeleteDynamic", map, modelResponseModel);
    }

    /**
     * Expects an ApplyModal with the activity's totals and a per-member breakdown.
     */
    public static void getTotalCount(Context context, String dynamicId, ApiBase.ResponseMoldel<ApplyModal> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamicId);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/activity/getTotalCount", map, modelResponseModel);
    }

    /**
     * clazzId is a String here, unlike the int taken by getCircleList. The JSONObject file goes
     * into the map as an object and is left to RequestEntityBuilder2.build to turn into a string
     * value.
     */
    public static void addDynamic(Context context, String text, String images, String clazzId, JSONObject file, ApiBase.ResponseMoldel<Object> modelResponseModel) {
        Map<String, Object> param = new HashMap<>();
        param.put("text", text);
        param.put("images", images);
        param.put("clazzId", clazzId);
        param.put("file", file);
        Map<String, String> map = RequestEntityBuilder2.build(param);
        ApiBase2.post(context, getCircleUrl() + "/addDynamic", map, modelResponseModel);
    }
}
