package com.lorbera.user.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lorbera.framework.config.BaseAppConstants;
import com.lorbera.framework.net.HttpComponent;
import com.lorbera.user.DownloadPreferences;
import com.lorbera.user.model.DownloadModel;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 文件下载：文件保存在 应用目录/Download/用户id/ 下，下载记录按用户保存在 DownloadPreferences（一个url一条）。
 * 回调都在调用线程（需有Looper）上执行。
 */
public class DownloadHelper {

    /**
     * 下载文件并显示在"我的下载"中
     */
    public static void startDownload(Context context, String userId, String name, String url,
                                     HttpComponent.DownloadCallback callback) {
        startDownload(context, true, userId, name, url, callback);
    }

    /**
     * @param showInMyDownload 是否显示在"我的下载"中
     *                         已下载过且文件还在时不再下载，直接回调成功
     */
    public static void startDownload(Context context, final boolean showInMyDownload, final String userId,
                                     final String name, final String url, final HttpComponent.DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            postResult(callback, null, "下载地址为空");
            return;
        }
        DownloadModel model = getModel(userId, url);
        if (model != null && new File(model.getPath()).exists()) {
            if (showInMyDownload && !model.isShowInMyDownload()) {
                saveModel(userId, new DownloadModel(model.getName(), model.getFileType(), url, model.getPath(), true));
            }
            postResult(callback, new File(model.getPath()), null);
            return;
        }
        final String fileType = getFileType(name, url);
        String fileName = TextUtils.isEmpty(name) ? "file" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (!TextUtils.isEmpty(fileType) && !fileName.toLowerCase().endsWith("." + fileType)) {
            fileName += "." + fileType;
        }
        File dir = new File(BaseAppConstants.getFileDir(), "Download" + File.separator + userId);
        final File file = new File(dir, Math.abs(url.hashCode()) + "_" + fileName);
        download(url, file, new Runnable() {
            @Override
            public void run() {
                saveModel(userId, new DownloadModel(TextUtils.isEmpty(name) ? file.getName() : name, fileType, url,
                        file.getAbsolutePath(), showInMyDownload));
            }
        }, callback);
    }

    /**
     * 下载视频（启动页广告），同一url只下载一次，不记入下载记录
     */
    public static void startDownloadVideo(String url, HttpComponent.DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            postResult(callback, null, "下载地址为空");
            return;
        }
        String fileType = getFileType(null, url);
        File file = new File(BaseAppConstants.getFileDir(), "Video" + File.separator + Math.abs(url.hashCode())
                + "." + (TextUtils.isEmpty(fileType) ? "mp4" : fileType));
        if (file.exists()) {
            postResult(callback, file, null);
            return;
        }
        download(url, file, null, callback);
    }

    /**
     * 是否已下载（有记录且文件还在）
     */
    public static boolean isDownloaded(String userId, String url) {
        DownloadModel model = getModel(userId, url);
        return model != null && new File(model.getPath()).exists();
    }

    /**
     * 打开已下载的文件；文件已不存在时删除记录并返回-1，否则返回0
     */
    public static int openFile(Context context, String userId, String url) {
        DownloadModel model = getModel(userId, url);
        if (model == null || !new File(model.getPath()).exists()) {
            if (model != null) {
                List<DownloadModel> list = DownloadPreferences.getList(userId);
                removeUrl(list, url);
                DownloadPreferences.setList(userId, list);
            }
            Toast.makeText(context, "文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
            return -1;
        }
        openFileByPath(context, model.getPath());
        return 0;
    }

    /**
     * 用系统中能打开该类型文件的应用打开本地文件
     */
    public static void openFileByPath(Context context, String path) {
        File file = new File(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileType(file.getName(), null));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 先下载到临时文件，完成后改名，避免中断的下载被当成已下载
     */
    private static void download(String url, final File file, final Runnable onSaved,
                                 final HttpComponent.DownloadCallback callback) {
        final File tmp = new File(file.getAbsolutePath() + ".tmp");
        HttpComponent.download(url, url, tmp, new HttpComponent.DownloadCallback() {
            @Override
            public void onSuccess(File downloaded) {
                if (file.exists()) {
                    file.delete();
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    callback.onFail("保存文件失败");
                    return;
                }
                if (onSaved != null) {
                    onSaved.run();
                }
                callback.onSuccess(file);
            }

            @Override
            public void onFail(String message) {
                tmp.delete();
                callback.onFail(TextUtils.isEmpty(message) ? "下载失败" : message);
            }

            @Override
            public void onProgress(int progress, long current, long total) {
                callback.onProgress(progress, current, total);
            }
        });
    }

    private static void postResult(final HttpComponent.DownloadCallback callback, final File file, final String error) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    callback.onSuccess(file);
                } else {
                    callback.onFail(error);
                }
            }
        });
    }

    private static DownloadModel getModel(String userId, String url) {
        for (DownloadModel model : DownloadPreferences.getList(userId)) {
            if (model.getUrl() != null && model.getUrl().equals(url)) {
                return model;
            }
        }
        return null;
    }

    /**
     * 同一url只保留最新的一条，放在最后
     */
    private static void saveModel(String userId, DownloadModel model) {
        List<DownloadModel> list = DownloadPreferences.getList(userId);
        removeUrl(list, model.getUrl());
        list.add(model);
        DownloadPreferences.setList(userId, list);
    }

    private static void removeUrl(List<DownloadModel> list, String url) {
        Iterator<DownloadModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (url.equals(iterator.next().getUrl())) {
                iterator.remove();
            }
        }
    }

    /**
     * 扩展名（小写，不含点）：先取url路径的，没有再取文件名的，都没有返回""
     */
    private static String getFileType(String name, String url) {
        String[] candidates = {url == null ? null : Uri.parse(url).getLastPathSegment(), name};
        for (String candidate : candidates) {
            if (candidate != null && candidate.lastIndexOf('.') > 0 && candidate.lastIndexOf('.') < candidate.length() - 1) {
                return candidate.substring(candidate.lastIndexOf('.') + 1).toLowerCase();
            }
        }
        return "";
    }
}
