/*
 * Bean for one video in lesson content: id, name, playable address, length in seconds, cover image
 * and a local upload progress value. Name, address, length and progress can be set; id and cover
 * are only read.
 */
package com.lorbera.micro.manager.model;

/**
 * 课程内容的视频
 */
public class LessonContentVideoModel {
    private String id;
    private String name;
    private String videoUrl;
    private int videoTime; // 时长（秒）
    private String videoImage; // 封面
    private int videoProgress; // 本地上传进度：-1等待上传 0~99上传中 100已上传

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public int getVideoProgress() {
        return videoProgress;
    }

    /**
     * No range check happens here; the value is stored exactly as given.
     */
    public void setVideoProgress(int videoProgress) {
        this.videoProgress = videoProgress;
    }
}
