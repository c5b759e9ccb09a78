/*
 * Wraps miscellaneous server calls. Each builds a parameter map, passes it through
 * RequestEntityBuilder2.build and posts it with ApiBase2, handing the caller's ResponseMoldel
 * straight through. The upload path takes two calls in order: getAliyunOSSAuthorization fetches a
 * signed authorization for the document/ directory, and uploadFile uses that AliyunOssAuthModel to
 * post a file directly to the returned host. On success uploadFile reports the resulting file URL.
 */
package com.lorbera.framework.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.model.AliyunOssAuthModel;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiOther {
    /**
     * HOST_SERVER is read on each call rather than cached, so the URL follows whatever base
     * address is current.
     */
    public static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/Other";
    }

    /**
     * 发送微信消息
     *
     * @param context
     * @param touser
     * @param templateId
     * @param scene
     * @param title
     * @param texts
     * @param url
     * @param model
     */
    public static void sendSubscribeMessage(Context context, String touser, String templateId, int scene, String title, String texts, String url, ApiBase.ResponseMoldel<Object> model) {
        // Posts to the parent endpoint, not the teacher path from getUserUrl, and sends texts
        // under the value key.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("touser", touser);
        requestParams.put("template_id", templateId);
        requestParams.put("scene", scene);
        requestParams.put("title", title);
        requestParams.put("value", texts);
        requestParams.put("url", url);
        requestParams.put("color", "xxx");
        requestParams.put("", "xxx");
        Map<String, Object> params = RequestEntityBuilder2.build(requestParams);
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER + "/parent/Other/weixinMessage", params, model);
    }

    /**
     * 获取oss权限
     *
     * @param model
     */
    public static void getAliyunOSSAuthorization(Context context, ApiBase.ResponseMoldel<AliyunOssAuthModel> model) {
        Map<String, Object> obj = new HashMap<>();
        obj.put("dir", "document/");
        Map<String, Object> params = RequestEntityBuilder2.build(obj);
        ApiBase2.post(context, getUserUrl() + "/getAliyunOSSAuthorization", params, model);
    }

    /**
     * The only difference from the overload above is that no Context is passed to ApiBase2.post.
     */
    public static void getAliyunOSSAuthorization(ApiBase.ResponseMoldel<AliyunOssAuthModel> model) {
        Map<String, Object> obj = new HashMap<>();
        obj.put("dir", "document/");
        Map<String, Object> params = RequestEntityBuilder2.build(obj);
        ApiBase2.post(getUserUrl() + "/getAliyunOSSAuthorization", params, model);
    }

    public static void uploadFile(final AliyunOssAuthModel auth, File file, final ApiBase.ResponseMoldel responseModel) {
        // auth must already hold its authorization, since its fields are read straight away to
        // build the form.
        final AliyunOssAuthModel.AuthDetail authorization = auth.getAuthorization();
        // The key is dir, then current epoch millis, then / and the file name with commas turned
        // into underscores. For example, dir document/, time 123 and file a,b.jpg give
        // document/123/a_b.jpg. The timestamp folder keeps repeated uploads of the same name
        // apart.
        final String key = authorization.getDir() + new Date().getTime() + "/" + file.getName().replaceAll(",","_");
        Map<String, Object> obj = new HashMap<>();
        obj.put("key", key);
        obj.put("policy", authorization.getPolicy());
        obj.put("OSSAccessKeyId", authorization.getAccessid());
        // Asks the storage host to answer a successful form upload with status 200.
        obj.put("success_action_status", "200");
        obj.put("signature", authorization.getSignature());
        ApiBase2.uploadFile(authorization.getHost(), obj, file, new ApiBase.ResponseMoldel() {
            @Override
            public void onSuccess(Object obj) {
                // The caller receives host + key as its result instead of the upload response
                // body.
                responseModel.onSuccess(authorization.getHost() + key);
            }

            @Override
            public void onFailure(int code, String error) {
                // Failures from the upload are passed through with their code and message
                // unchanged.
                responseModel.onFailure(code, error);
            }
        });
    }
}
