package com.lorbera.user.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;

import java.util.Map;

/**
 * 用户信息相关操作
 */
public class UserHelper {

    /**
     * 用服务器同步回来的用户信息更新本地保存的用户：同步结果中有值的字段覆盖旧值，
     * 没有返回的字段（如token）保留原值；然后刷新请求公共参数和极光别名标签
     */
    public static void updateUserinfo(Context context, UserModel user) {
        if (user == null) {
            return;
        }
        Gson gson = new Gson();
        UserModel old = UserPreferences.getUserInfo();
        JsonObject merged = old == null ? new JsonObject() : gson.toJsonTree(old).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(user).getAsJsonObject().entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        UserModel userInfo = gson.fromJson(merged, UserModel.class);
        UserPreferences.setUserInfo(userInfo);
        UserLibManager.updateUserCommonParams();
        JpushUtil.setJpushTagsAndAlias(userInfo);
    }
}
