/*
 * Builds the /micro/teacher base URL from HOST_SERVER and posts one request that looks up a micro
 * URL by object name, returning a String to the caller's callback.
 */
package com.lorbera.micro.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.Map;

public class ApiLesson {

    public static String getLessonUrl() {
        return BaseRequestConst.HOST_SERVER + "/micro/teacher" ;
    }



    public static void getMicroUrlByObjectName(Context context,  String objectName, final ApiBase.ResponseMoldel<String> responseMoldel) {
        Map paramsMap = new HashMap<>();
        paramsMap.put("ObjectName", objectName); //名字
        // The map returned by build replaces the local one, so that result, not the raw map, is
        // what gets posted.
        paramsMap = RequestEntityBuilder2.build(paramsMap);
        ApiBase2.post(context, getLessonUrl() + "/getMicroUrlByObjectName", paramsMap, responseMoldel);
    }
}
