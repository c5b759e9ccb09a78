/*
 * Fetches one kind of app banner by posting a single type number to the banner endpoint, and hands
 * the parsed List<BannerModel> to the callback.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.model.BannerModel;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiBanner {
    /**
     * Each call appends its own path to this base, e.g. getAppBannerList posts to the base plus
     * /getAppBannerList.
     */
    public static String getBannerUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/banner";
    }

    /**
     * 获取app banner
     *
     * @param type app类型（1首页banner,2个人中心banner,3活动详情中间或底部banner）
     * @param callback
     */
    public static void getAppBannerList(Context context, int type, final ApiBase.ResponseMoldel<List<BannerModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // The int is stored in an Object map, so the builder receives a boxed Integer rather than
        // a string.
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getBannerUrl() + "/getAppBannerList", params, callback);
    }
}
