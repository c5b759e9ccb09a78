/*
 * Runs a check at upgrade time. When the stored user lacks tag or alias data, it fetches the user
 * record from the server and saves the result through UserHelper. With no stored user it does
 * nothing.
 */
package com.hs.jiaobei.utils;

import android.content.Context;
import android.util.Log;

import com.lorbera.framework.ApiBase;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.utils.UserHelper;

/**
 * 从老版本升级时进行的操作入口方法
 *
 */
public class HistoryVersionUtil {
    public static final String TAG = "HistoryVersionUtil";

    public static void execute(final Context context) {
        UserModel userModel = UserPreferences.getUserInfo();
        if (userModel == null) {
            return;
        }
        // 缺少JpushTags或JpushAlias时同步用户信息
        if (userModel.getJpushTags() == null || userModel.getJpushAlias() == null) {
            ApiUser.synchronousUserInfo(context, new ApiBase.ResponseMoldel<UserModel>() {
                @Override
                public void onSuccess(UserModel user) {
                    UserHelper.updateUserinfo(context, user);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // A failure is only logged and nothing is retried. Because the fields stay
                    // null, the sync is requested again on the next call to execute.
                    Log.d(TAG, "synchronousUserInfo fail," + errorMsg + "," + errorCode);
                }
                
            });
        }
    }

}
