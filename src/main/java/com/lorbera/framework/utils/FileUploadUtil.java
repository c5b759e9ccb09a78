/*
 * Uploads a local file in two steps: it fetches an OSS authorization through ApiOther, then passes
 * that authorization and the file to ApiOther.uploadFile together with the caller's callback. A
 * null path, or a path that is not a regular file, fails with code -1. That failure is posted to
 * the main looper, so it never arrives inside the uploadFile call itself.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.api.ApiOther;
import com.lorbera.framework.model.AliyunOssAuthModel;

import java.io.File;

/**
 * 上传本地文件到 OSS：先取上传授权，再上传；onSuccess 得到文件的远程地址。回调在主线程
 */
public class FileUploadUtil {

    public static void uploadFile(Context context, String localPath, final ApiBase.ResponseMoldel<String> responseModel) {
        final File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    responseModel.onFailure(-1, "文件不存在");
                }
            });
            return;
        }
        ApiOther.getAliyunOSSAuthorization(context, new ApiBase.ResponseMoldel<AliyunOssAuthModel>() {
            @Override
            public void onSuccess(AliyunOssAuthModel auth) {
                // A missing authorization model or authorization string fails with -1 instead of
                // starting the upload.
                if (auth == null || auth.getAuthorization() == null) {
                    responseModel.onFailure(-1, "获取上传授权失败");
                    return;
                }
                ApiOther.uploadFile(auth, file, responseModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                // An authorization failure reaches the caller with the server's code and message
                // unchanged.
                responseModel.onFailure(code, msg);
            }
        });
    }
}
