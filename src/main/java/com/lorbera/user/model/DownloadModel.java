/*
 * One download record: display name, file extension, source url, local file path, and whether it
 * is listed in "My downloads". Fields are set only in the constructor, so a changed record is
 * replaced by a new one rather than edited.
 */
package com.lorbera.user.model;

/**
 * 一个下载记录，按用户存储在DownloadPreferences中（key为url）
 */
public class DownloadModel {
    private String name;
    private String fileType; // 文件类型（扩展名）
    private String url;
    private String path; // 本地文件路径
    private boolean showInMyDownload; // 是否显示在"我的下载"中

    public String getName() {
        return name;
    }

    public String getFileType() {
        return fileType;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public boolean isShowInMyDownload() {
        return showInMyDownload;
    }

    public DownloadModel(String name, String fileType, String url, String path, boolean showInMyDownload) {
        this.name = name;
        this.fileType = fileType;
        this.url = url;
        this.path = path;
        this.showInMyDownload = showInMyDownload;
    }
}
