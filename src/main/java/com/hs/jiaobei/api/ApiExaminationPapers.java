/*
 * Fetches the marking token by posting an empty parameter map to the exam papers endpoint, and
 * delivers the answer to the callback as a plain String.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.Map;

public class ApiExaminationPapers {
    //设置通用IP（带项目名）

    public static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/exam/examinationPapers";
    }

    /**
     * 获取阅卷的token
     */
    public static void getToken(Context context, final ApiBase.ResponseMoldel<String> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // The callback is typed to String, so the result is not mapped onto a model class.
        ApiBase2.post(context, getUserUrl() + "/getToken", params, callback);
    }
}
