/*
 * Calls the teacher space endpoints: a filtered, paged listing of stored files and folders, plus
 * delete, rename, recycle and an uploadFile call. Each method copies its arguments into a
 * parameter map unchanged, with no validation or defaults. It wraps the map with
 * RequestEntityBuilder2.build and posts it through ApiBase2 to HOST_SERVER plus /teacher/space,
 * and the result arrives in the callback.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.FileListModel;

import java.util.HashMap;
import java.util.Map;

public class ApiFile {

    /**
     * Private, so the space base path is defined in one place for all five calls.
     */
    private static String getFileUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/space";
    }

    public static void listSpaceLike(Context context,
                                     String type,
                                     String name,
                                     int ifRecycle,
                                     String orderBy,
                                     int page,
                                     int rows,
                                     ApiBase.ResponseMoldel<FileListModel> callback) {
        // All six filters are always put in the map, even when null or empty; paging is passed
        // straight through, e.g. page 3 and rows 20 are sent as page=3 and rows=20 with no offset
        // worked out here.
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("name", name);
        params.put("ifRecycle", ifRecycle);
        params.put("orderBy", orderBy);
        params.put("page", page);
        params.put("rows", rows);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getFileUrl() + "/listSpaceLike", request, callback);
    }

    public static void delete(Context context,
                              String spaceIds,
                              ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        // A single string: when several ids are deleted, the caller must join them into whatever
        // format the endpoint accepts.
        params.put("spaceIds", spaceIds);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getFileUrl() + "/delete", request, callback);
    }

    public static void rename(Context context,
                              String spaceId,
                              String name,
                              ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        // Only the id and the new name are sent; nothing here checks that the name is non-empty or
        // unique.
        params.put("spaceId", spaceId);
        params.put("name", name);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getFileUrl() + "/rename", request, callback);
    }

    public static void recycle(Context context,
                               String spaceIds,
                               String type,
                               ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        // Sent with the ids as given; nothing limits the values that type may take.
        params.put("spaceIds", spaceIds);
        params.put("type", type);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getFileUrl() + "/recycle", request, callback);
    }

    public static void uploadFile(Context context,
                                 String files,
                                 ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        // Only this string is posted; this call sends no file bytes.
        params.put("files", files);

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, getFileUrl() + "/uploadFile", request, callback);
    }





}
