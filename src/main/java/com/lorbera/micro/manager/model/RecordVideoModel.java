/*
 * Read-only bean for one cloud-recorded lesson video: name, file address, size, creation time,
 * recording place and length in seconds, Serializable so it can be put in an Intent.
 */
package com.lorbera.micro.manager.model;

import java.io.Serializable;

/**
 * 云端录课视频，在Intent中以Serializable传递
 */
public class RecordVideoModel implements Serializable {
    private String name;
    private String fileUrl;
    private String fileSize;
    private String createdTime;
    private String source; // 录课地点
    private int duration; // 时长（秒）

    public String getName() {
        return name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getSource() {
        return source;
    }

    public int getDuration() {
        return duration;
    }
}
