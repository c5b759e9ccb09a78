/*
 * Wraps the teacher resource library's server endpoints as static request methods, with no fields
 * and so no state kept between calls. Every request method copies its arguments into a HashMap
 * keyed by the server's field names. It then passes that map through RequestEntityBuilder2.build
 * and posts the result with ApiBase2.post to getRepositoryUrl() plus an endpoint path. The methods
 * return void, so a caller gets data only through the ApiBase.ResponseMoldel callback, whose type
 * argument names the model for that endpoint, such as RepositoryTotalModel for paged lists.
 */
package com.lorbera.repository.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.model.DicModel;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.repository.model.RepositoryConditionModel;
import com.lorbera.repository.model.RepositoryHistoryModel;
import com.lorbera.repository.model.RepositoryModel;
import com.lorbera.repository.model.RepositorySearchResultTotalModel;
import com.lorbera.repository.model.RepositoryTotalModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师资源库 相关接口
 */

public class ApiRepository {


    /**
     * Builds the base path on every call instead of storing it, so every endpoint uses whatever
     * HOST_SERVER holds at call time; for example, listCollectionResource posts to HOST_SERVER +
     * "/teacher/resource/listCollectionResource".
     */
    public static String getRepositoryUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/resource";
    }

    /**
     * 获取教师资源库首页资源列表
     *
     * @param context
     * @param typeId       资源分类ID
     * @param book         教材选择
     * @param moldel
     */
    public static void listHomeResource(Context context, String typeId, String stageCode, String gradeCode, String book,
                                        String versionCode, String subjectCode,
                                        String showState, int page, int count,
                                        ApiBase.ResponseMoldel<RepositoryTotalModel> moldel) {


        // The map keys are the request field names, so renaming a key changes what is sent, not
        // just local code; HashMap accepts null values, so a null filter such as an unset typeId
        // is stored under its key and handed to the builder as is.
        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("typeId", typeId);
        entityMap.put("stageCode", stageCode);
        entityMap.put("gradeCode", gradeCode);
        entityMap.put("book", book);
        entityMap.put("versionCode", versionCode);
        entityMap.put("subjectCode", subjectCode);
        entityMap.put("showState", showState);
        // page and count are autoboxed to Integer and sent without any range check, so paging
        // rules such as where counting starts are left to the caller and the server.
        entityMap.put("page", page);
        entityMap.put("count", count);
        // The built map, not entityMap, is what gets posted, so any fields the builder adds go
        // into every request made here.
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        // The caller's callback is passed straight through; this method does nothing with the
        // response, so handling of success and failure lives in the callback.
        ApiBase2.post(context, getRepositoryUrl() + "/listHomeResource", entity, moldel);
    }

    /**
     * 获取我的收藏资源列 表  教师资源库)
     *
     * @param context
     * @param moldel
     */
    public static void listCollectionResource(Context context, int page, int count,
                                              ApiBase.ResponseMoldel<RepositoryTotalModel> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("page", page);
        entityMap.put("count", count);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(context, getRepositoryUrl() + "/listCollectionResource", entity, moldel);
    }

    /**
     * 根据资源ID获取资源信息(教师资源库)
     *
     * @param content
     * @param resourceId 资源ID
     * @param moldel
     */
    public static void getResourceById(Context content, String resourceId,
                                       ApiBase.ResponseMoldel<RepositoryModel> moldel) {

        // Sends just resourceId; the callback is typed with RepositoryModel, a single resource
        // rather than the paged RepositoryTotalModel used by the list calls.
        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("resourceId", resourceId);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/getResourceById", entity, moldel);
    }

    /**
     * 获取资源类型列表(教师资源库)
     *
     * @param content
     * @param moldel
     */
    public static void getResourceType(Context content,
                                       ApiBase.ResponseMoldel<List<DicModel>> moldel) {

        // An empty map is still passed through the builder rather than posting nothing, so this
        // parameterless request goes through the same builder step as the others.
        final Map<String, Object> entityMap = new HashMap<>();
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/getResourceType", entity, moldel);
    }

    /**
     * 获取资源查找条件(教师资源库)
     *
     * @param content
     * @param moldel
     */
    public static void getResourceSearchCriteria(Context content,
                                                 ApiBase.ResponseMoldel<RepositoryConditionModel> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        // The callback type RepositoryConditionModel holds type, stage, subject, version, view and
        // Chinese book lists, matching the kinds of codes listHomeResource takes as filters.
        ApiBase2.post(content, getRepositoryUrl() + "/getResourceSearchCriteria", entity, moldel);
    }

    /**
     * 热门搜索词列表(教师资源库)
     *
     * @param content
     * @param moldel
     */
    public static void listPopularSearch(Context content,
                                         ApiBase.ResponseMoldel<List<String>> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/listPopularSearch", entity, moldel);
    }

    /**
     * 历史搜索记录列表(教师资源库)
     *
     * @param content
     * @param moldel
     */
    public static void listHistorySearch(Context content,
                                         ApiBase.ResponseMoldel<List<RepositoryHistoryModel>> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        // History entries come back as RepositoryHistoryModel items, unlike the plain strings of
        // listPopularSearch; batchDeleteHistorySearchAll and deleteHistorySearchBySearchId remove
        // entries from this history.
        ApiBase2.post(content, getRepositoryUrl() + "/listHistorySearch", entity, moldel);
    }

    /**
     * 根据关键词查询资源
     *
     * @param content
     * @param keywords 关键词
     * @param moldel
     */
    public static void listResourceByKeywords(Context content, String typeId, String keywords,
                                              int page, int count,
                                              ApiBase.ResponseMoldel<RepositorySearchResultTotalModel> moldel) {

        // typeId is sent along with the keywords, and results use RepositorySearchResultTotalModel
        // rather than the RepositoryTotalModel of the home list.
        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("typeId", typeId);
        entityMap.put("keywords", keywords);
        entityMap.put("page", page);
        entityMap.put("count", count);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/listResourceByKeywords", entity, moldel);
    }

    /**
     * 批量删除搜索记录
     *
     * @param content
     * @param moldel
     */
    public static void batchDeleteHistorySearchAll(Context content,
                                                   ApiBase.ResponseMoldel<Object> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        // No id is sent, so this request names no single record; compare
        // deleteHistorySearchBySearchId, which sends one under the key id.
        ApiBase2.post(content, getRepositoryUrl() + "/batchDeleteHistorySearchAll", entity, moldel);
    }

    /**
     * 删除单条搜索记录
     *
     * @param content
     * @param id      记录ID
     * @param moldel
     */
    public static void deleteHistorySearchBySearchId(Context content, String id,
                                                     ApiBase.ResponseMoldel<Object> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("id", id);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/deleteHistorySearchBySearchId", entity, moldel);
    }

    /**
     * 资源收藏/取消收藏(教师资源库)
     *
     * @param content
     * @param resourceId 资源ID
     * @param type       类型
     * @param moldel
     */
    public static void collectionResource(Context content, String resourceId, int type,
                                          ApiBase.ResponseMoldel<Object> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("resourceId", resourceId);
        // type is sent as a plain int that selects between collecting and uncollecting; its value
        // is not checked here, so callers must pass one the server accepts.
        entityMap.put("type", type);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/collectionResource", entity, moldel);
    }

    /**
     * 获取我的上传资源列表(教师资源库)
     *
     * @param content
     * @param moldel
     */
    public static void listMyUploadResource(Context content, int page, int count,
                                            ApiBase.ResponseMoldel<RepositoryTotalModel> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("page", page);
        entityMap.put("count", count);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/listMyUploadResource", entity, moldel);
    }

    /**
     * 批量删除我的上传资源(教师资源库)
     *
     * @param content
     * @param ids      资源ID
     * @param moldel
     */
    public static void batchDeleteMyUploadResource(Context content, String ids,
                                                   ApiBase.ResponseMoldel<Object> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        // Several resources are deleted with one String under ids, so the caller must join the IDs
        // into that one string in whatever format the server parses.
        entityMap.put("ids", ids);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/batchDeleteMyUploadResource", entity, moldel);
    }

    /**
     * 记录资源下载
     * @param content
     * @param resourceId 资源ID
     * @param moldel
     */
    public static void addDownloadResource(Context content, String resourceId,
                                           ApiBase.ResponseMoldel<Object> moldel) {

        final Map<String, Object> entityMap = new HashMap<>();
        // Sends only resourceId and does not fetch the file itself, only records the download; its
        // callback is typed Object, as for the other write requests here.
        entityMap.put("resourceId", resourceId);
        final Map<String, Object> entity = RequestEntityBuilder2.build(entityMap);

        ApiBase2.post(content, getRepositoryUrl() + "/addDownloadResource", entity, moldel);
    }
}
