/*
 * State of a clip job: a status code plus the output file's name, address and length in seconds.
 */
package com.lorbera.micro.model;

/**
 * 剪辑任务状态
 */
public class VideoClipStatusModel {
    private int status; // 1剪辑中 2完成 3失败
    private String name;
    private String fileUrl;
    private int duration; // 时长（秒）

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getDuration() {
        return duration;
    }
}
