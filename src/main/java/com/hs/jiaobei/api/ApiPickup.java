/*
 * Teacher-side pickup authorisation calls under the agent relay base URL. They fetch the pending
 * requests for a class, page through the handled ones, and approve or reject one request by id.
 * Each call puts the class under the key clazzId or the record under its id, converts the map with
 * RequestEntityBuilder2, and posts through ApiBase2 with the caller's context.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.hs.jiaobei.model.PickupModel;
import com.hs.jiaobei.model.PickupResultModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiPickup {
    //设置通用IP（带项目名）

    public static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/agentRelay";
    }

    /**
     * 获取管家待审核列表
     *
     * @param clazzId  班级id
     * @param callback
     */
    public static void listApplyFor(Context context, String clazzId,
                                    final ApiBase.ResponseMoldel<List<PickupModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("clazzId", clazzId);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        // The Java name listApplyFor maps to the getAgentRelayIngList endpoint, so trace server
        // calls by path rather than by method name.
        ApiBase2.post(context, getUserUrl() + "/getAgentRelayIngList", params, callback);
    }


    /**
     * 获取管家已处理数据
     *
     * @param clazzId  班级id
     * @param callback
     */
    public static void listCompleteRecord(Context context, String clazzId, int page, int count,
                                          final ApiBase.ResponseMoldel<PickupResultModel> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("clazzId", clazzId);
        jsonparams.put("page", page);
        // Unlike the pending list, this list is paged. Page and count are sent with the class id,
        // and the result is a PickupResultModel wrapper instead of a bare list.
        jsonparams.put("count", count);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/getAgentRelayList", params, callback);
    }

    /**
     * 更新授权列表
     *
     * @param id       授权记录id
     * @param relayPicEd 0：不同意 1：同意
     * @param callback
     */
    public static void updateAgentRelayListById(Context context, String id, String relayPicEd,
                                                final ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        jsonparams.put("id", id);
        // RelayPicEd is a String parameter, so the decision is sent as the text 0 or 1 rather than
        // as a boxed number.
        jsonparams.put("relayPicEd", relayPicEd);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/updateAgentRelayListById", params, callback);
    }

}
