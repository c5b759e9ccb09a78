/*
 * Static wrappers for two teacher withdrawal endpoints under HOST_SERVER +
 * "/micro/teacherWithdrawal". Each method builds a parameter map, converts it with
 * RequestEntityBuilder2.build, and posts it through ApiBase2.post to the caller's listener.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.SellOffResultMoudel;

import java.util.HashMap;
import java.util.Map;

public class ApiWithDrawal {
    /**
     * Private prefix used by both methods; it sits under "/micro", unlike the "/teacher/user"
     * prefix in ApiUser.
     */
    private static String getWithDrawalUrl(){
        return BaseRequestConst.HOST_SERVER + "/micro/teacherWithdrawal";
    }

    /*
    申请结算
     */
    public static void applicationForWithdrawal(Context context,String name, String bankOfDeposit,String bankBranch,String bankCardNumber,double money,final ApiBase.ResponseMoldel<String> responseListener){
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("bankOfDeposit", bankOfDeposit);
        map.put("bankBranch", bankBranch);
        map.put("bankCardNumber", bankCardNumber);
        // The amount is boxed as a Double in the Object map; build turns it into the text that is
        // actually sent.
        map.put("money", money);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getWithDrawalUrl()+"/applicationForWithdrawal", requst, responseListener);
    }

    public static void pageTeacherWithdrawal(Context context, int page, int count,final ApiBase.ResponseMoldel<SellOffResultMoudel> responseListener){
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("count", count);
        Map<String, String> requst = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getWithDrawalUrl()+"/pageTeacherWithdrawal", requst, responseListener);
    }
}
