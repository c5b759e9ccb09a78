/*
 * A file attached to a notice being published. filePath has a setter but no getter, so it is only
 * written for serialization, while the transient fields hold state used inside the app only.
 */
package com.lorbera.user.model;

/**
 * 发布通知时附带的文件，以Gson序列化为参数files（本地路径和本地标记不参与序列化）
 */
public class NoticeFileForPublishModel {
    private String fileName;
    private String filePath; // 上传后的地址
    private long fileSize;
    private transient String filePathLocal; // 本地文件路径
    /**
     * Transient fields are also missing after a Gson round trip, so a decoded instance has local
     * false and filePathLocal null.
     */
    private transient boolean local; // 是否为本地文件（需要先上传）

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePathLocal() {
        return filePathLocal;
    }

    public void setFilePathLocal(String filePathLocal) {
        this.filePathLocal = filePathLocal;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
