/*
 * Static request helpers for the teacher lesson endpoints, with no shared state, so calls are
 * independent and need no order. Each method copies its arguments into a HashMap and passes it
 * through RequestEntityBuilder2.build. It then posts the result with ApiBase2.post to a path under
 * getLessonUrl, and the reply reaches the caller through the moldel callback typed to the expected
 * model. Parameter keys are sent exactly as written, and they mix styles such as chapter_id and
 * chapterId across endpoints. Renaming a key therefore changes the request that goes out.
 */
package com.lorbera.micro.manager.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.micro.manager.model.LessonContentModel;
import com.lorbera.micro.manager.model.LessonContentPreviewModel;
import com.lorbera.micro.manager.model.LessonPointModel;
import com.lorbera.micro.manager.model.RecordVideoPageModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiLessonForManager {

    /**
     * The base is rebuilt from BaseRequestConst.HOST_SERVER on every call. For example,
     * getMicrolectureContentNew posts to HOST_SERVER + "/micro/teacher/getMicrolectureContentNew".
     */
    public static String getLessonUrl() {
        return BaseRequestConst.HOST_SERVER + "/micro/teacher";
    }

    /**
     * 备课页面，根据目录ID获取该微课所有内容，包括知识要点，以及微课视频,课件文档等
     *
     * @param context
     * @param id         目录ID,最末级
     * @param structure  目录层级
     * @param moldel
     */
    public static void getMicrolectureContentNew(Context context, String id,int structure, final ApiBase.ResponseMoldel<LessonContentModel> moldel) {
        // structure is boxed to an Integer in the map. id is put even when null, since HashMap
        // accepts null values.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("structure", structure);
        paramsMap.put("id", id);
        // The built map is raw-typed and handed straight to ApiBase2.post, along with the path and
        // the callback.
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/getMicrolectureContentNew", params, moldel);
    }

    /**
     * 根据目录ID获取预览内容
     *
     * @param context
     * @param chapterId 目录ID
     * @param moldel
     */
    public static void getMicrolecturePreviewContent(Context context, String chapterId, final ApiBase.ResponseMoldel<LessonContentPreviewModel> moldel) {
        Map<String, Object> paramsMap = new HashMap<>();
        // This endpoint takes the key chapterId, while addPreviewContentNew and addContentNew send
        // the same kind of id as chapter_id.
        paramsMap.put("chapterId", chapterId);
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/getMicrolecturePreviewContent", params, moldel);
    }


    /**
     * 目录下没有微课内容，直接在目录上上传，也会新增一条数据
     *
     * @param context
     * @param chapterId   目录Id
     * @param videoFiles  视频文件id
     * @param ifOnline
     * @param moldel
     */
    public static void addPreviewContentNew(Context context, String chapterId, String videoFiles,
                                                  int ifOnline,
                                                  ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Key is chapter_id, not chapterId; each endpoint's key must be kept separately.
        paramsMap.put("chapter_id", chapterId);
        paramsMap.put("videoFiles", videoFiles);
        paramsMap.put("ifOnline", ifOnline);
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/addPreviewContentNew", params, moldel);
    }

    /**
     * 知识要点搜索
     *
     * @param context
     * @param name      搜索关键词
     * @param moldel
     */
    public static void pointLikeQuery(Context context, String microId,
                                      String name,
                                      ApiBase.ResponseMoldel<List<LessonPointModel>> moldel) {
        Map<String, Object> paramsMap = new HashMap<>();
        // microId is sent alongside the search keyword, so the query is tied to one microlecture
        // even though the doc lists only name.
        paramsMap.put("microId", microId);
        paramsMap.put("name", name);
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/point/likeQuery", params, moldel);
    }

    /**
     * 知识要点列表
     *
     * @param context
     * @param microId        视频目录ID
     * @param moldel
     */
    public static void pointListTree(Context context, String microId,
                                     ApiBase.ResponseMoldel<List<LessonPointModel>> moldel) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("microId", microId);
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/point/listTree", params, moldel);
    }

    /**
     * 分页获取该老师的所有素材
     *
     * @param context
     * @param   page     第几页
     * @param   count    一页显示多少个
     * @param   ifSource   ifSource 1   资料，2  素材
     * @param   moldel
     */
    public static void pageListMaterial(Context context,int ifSource,int page,int count,
                                     ApiBase.ResponseMoldel<RecordVideoPageModel> moldel) {
        // ifSource, page and count are forwarded unchanged with no range check, so paging values
        // are whatever the caller supplies.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ifSource", ifSource);
        paramsMap.put("page", page);
        paramsMap.put("count", count);
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/pageListMaterial", params, moldel);
    }

    /**
     * 【微课平台】上传文件获取阿里云临时签名授权
     *
     * @param context
     * @param dir   目录名
     * @param moldel
     */
    public static void getAliyunOSSAuthorizationMicro(Context context, String dir,
               ApiBase.ResponseMoldel<AliyunOssAuthModel> moldel) {
        // Returns signing data for a storage upload into the named directory. The upload itself is
        // not done here.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("dir", dir);
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/getAliyunOSSAuthorizationMicro", params, moldel);
    }

    /***
     * 新增备课内容
     *
     * @param context
     * @param microId      微课信息ID（如果父级节点下没有微课信息，则不需要传递）
     * @param chapterId    目录Id
     * @param pointId      知识要点
     * @param pointContent 知识要点描述，可以为空
     * @param videoFiles   视频文件，这是view下传dataList下id之一
     * @param files        资料信息，文件名+id；集合，这是view下传dataList下id
     * @param ifOnline
     * @param moldel
     */
    public static void addContentNew(Context context, String microId, String chapterId, String pointId, String pointContent,
                  String videoFiles, String files, int ifOnline,
                  ApiBase.ResponseMoldel<Object> moldel) {
        Map<String, Object> paramsMap = new HashMap<>();
        // microId and chapterId are left out of the map when null rather than sent as null. The
        // five keys below are always present, even with null values. ifOnline, being an int,
        // always has a value.
        if (microId != null) {
            paramsMap.put("microId", microId);
        }
        if (chapterId != null) {
            paramsMap.put("chapter_id", chapterId);
        }
        paramsMap.put("point_id", pointId);
        paramsMap.put("pointContent", pointContent);
        paramsMap.put("videoFiles", videoFiles);
        paramsMap.put("files", files);
        paramsMap.put("ifOnline", ifOnline);

        // Same build-then-post path as the other helpers; the callback carries no typed result,
        // only Object.
        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/addContentNew", params, moldel);
    }

    /**
     * 更新备课内容
     *
     * @param context
     * @param id         目录ID,最末级
     * @param pointId    知识要点
     * @param pointContent 知识要点描述，可以为空
     * @param videoFiles   视频文件，这是view下传dataList下id之一
     * @param files        资料信息，文件名+id；集合，这是view下传dataList下id
     * @param ifOnline
     * @param moldel
     */
    public static void updateContentNew(Context context, String id, String pointId, String pointContent,
                  String videoFiles, String files, int ifOnline,
                  ApiBase.ResponseMoldel<Object> moldel) {
        // Unlike addContentNew there is no null check, so id and every other key are always sent.
        // The record is picked by id instead of by microId or chapter.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", id);
        paramsMap.put("point_id", pointId);
        paramsMap.put("pointContent", pointContent);
        paramsMap.put("videoFiles", videoFiles);
        paramsMap.put("files", files);
        paramsMap.put("ifOnline", ifOnline);

        Map params = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/updateContentNew", params, moldel);
    }

}
