/*
 * One camera entry that extends LookmeHomeItemType and is Serializable so it can be put into an
 * Intent. Only the cover URL has a setter, which lets a screen replace the cover after creation.
 */
package com.hs.jiaobei.model;

import java.io.Serializable;

/**
 * 一个摄像头（直播视频），在Intent中以Serializable传递
 */
public class LookmeVideoModel extends LookmeHomeItemType implements Serializable {
    private String id;
    private String name; // 摄像头名称
    private String className; // 教室名称
    private String playUrl;
    private String liveCover; // 直播封面
    private String serialNumber; // 设备序列号

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getLiveCover() {
        return liveCover;
    }

    public void setLiveCover(String liveCover) {
        this.liveCover = liveCover;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
