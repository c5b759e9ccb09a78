/*
 * Row model for recording and clip file lists. The fields that have only getters describe a file.
 * viewType, loadStatus and createdTimeYMD are set locally, so the same class can also stand for a
 * header row or a date row in one list.
 */
package com.lorbera.micro.model;

/**
 * 录课文件或剪辑文件，列表中也用作表头和日期行
 */
public class RecordModel {
    private String id;
    private String name;
    private int status; // 1生成中 2已生成 3失败
    private int duration; // 时长（秒）
    private int suspendTime; // 暂停次数
    private String fileUrl; // OSS文件名
    private String clazzId;
    private String createdTime; // yyyy-MM-dd HH:mm:ss
    private int viewType; // 本地：0文件 1表头 2日期
    private int loadStatus; // 本地：表头的加载状态，同MultiStateView的状态
    private String createdTimeYMD; // 本地：日期行显示的日期

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public int getSuspendTime() {
        return suspendTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Rows built from server data keep the int default 0, a file row; header and date rows must be
     * set to 1 or 2.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public String getCreatedTimeYMD() {
        return createdTimeYMD;
    }

    public void setCreatedTimeYMD(String createdTimeYMD) {
        this.createdTimeYMD = createdTimeYMD;
    }
}
