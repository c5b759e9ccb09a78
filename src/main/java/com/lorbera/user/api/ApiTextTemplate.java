/*
 * Fetches text templates from the teacher platformTextTemplate service. Each method posts an empty
 * parameter map wrapped by RequestEntityBuilder2.build through ApiBase2, and the callback receives
 * an AppTextTemplateModel.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.AppTextTemplateModel;

import java.util.HashMap;
import java.util.Map;

public class ApiTextTemplate {

    //获取话术模板
    public static void getTemplateData(Context context, ApiBase.ResponseMoldel<AppTextTemplateModel> callback) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        // The full URL is built inline from HOST_SERVER rather than through a base-URL helper.
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER + "/teacher/platformTextTemplate/getAppTextTemplate", request, callback);
    }

    //获取类型和模块
    public static void getAppTextTemplateNew(Context context, ApiBase.ResponseMoldel<AppTextTemplateModel> callback) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> request = RequestEntityBuilder2.build(params);
        // Differs from getTemplateData only by the New suffix on the path; both return the same
        // model type.
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER + "/teacher/platformTextTemplate/getAppTextTemplateNew", request, callback);
    }

}
