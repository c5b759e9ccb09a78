/*
 * Read-only snapshot of a recording box: status, camera link, key of the current recording, live
 * address, class and subject, device serial, and elapsed against maximum seconds.
 */
package com.lorbera.micro.model;

/**
 * 录课盒子的录制状态
 */
public class RecordStatusModel {
    private int status; // 0录制中 1暂停 2停止 3初始
    private int pushflowStatus; // 1摄像头连接成功
    private String key; // 本次录制的key
    private String play_url; // 直播地址
    private String clazzId;
    private String clazzName;
    private String subjectId;
    private String serialNumber; // 设备序列号
    /**
     * With time 600 and endTime 2700, 2100 seconds of recording remain.
     */
    private int time; // 已录制秒数
    private int endTime; // 最长录制秒数

    public int getStatus() {
        return status;
    }

    public int getPushflowStatus() {
        return pushflowStatus;
    }

    public String getKey() {
        return key;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getTime() {
        return time;
    }

    public int getEndTime() {
        return endTime;
    }
}
