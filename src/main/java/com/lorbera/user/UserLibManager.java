/*
 * Keeps the host application and a host-supplied listener in static fields, and keeps request
 * authentication in step with the saved user. init must run first, because updateUserCommonParams
 * passes the stored application to Bugly. init sets up download preferences and then syncs the
 * token. The sync copies the saved user's token into the common parameters of both request
 * builders and sets the Bugly user id. When no user is saved, it removes the token from both
 * builders and clears the id.
 */
package com.lorbera.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.net.RequestEntityBuilder;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.UserModel;
import com.tencent.bugly.Bugly;

public class UserLibManager {
    private static Application application;
    private static UserLibListener libListener;

    public static void init(Application application, UserLibListener libListener) {
        UserLibManager.application = application;
        UserLibManager.libListener = libListener;

        //文件下载
        DownloadPreferences.init(application);

        //网络请求
        updateUserCommonParams();
    }

    /**
     * Call again whenever the saved user info changes, so that later requests from either builder
     * carry the matching token or none.
     */
    public static void updateUserCommonParams() {
        //网络请求
        UserModel userInfo = UserPreferences.getUserInfo();
        if (userInfo != null) {
            RequestEntityBuilder.addCommonParams("token", userInfo.getToken());
            RequestEntityBuilder2.addCommonParams("token", userInfo.getToken());
            Bugly.setUserId(application,userInfo.getUserId());
        } else {
            RequestEntityBuilder.removeCommonParams("token");
            RequestEntityBuilder2.removeCommonParams("token");
            Bugly.setUserId(application,null);
        }
    }

    public static UserLibListener getLibListener() {
        return libListener;
    }

    public interface UserLibListener {
        void onImLogin(Activity activity, String userId, String userSign, ApiBase.ResponseMoldel<Boolean> callback);

        void onImLogOut(ApiBase.ResponseMoldel<Boolean> callback);

        Class getAudioRecordPage();

        void satrtRepositoryUploadActivity(Context context);

        Class getDevPage();
    }
}
