/*
 * Read-only chapter option for uploads, with separate status strings for the main content and the
 * preview content.
 */
package com.lorbera.micro.lesson.model;

/**
 * 上传视频时可选的章节
 */
public class LessonUploadDirChildModel {
    private String id;
    private String name;
    /**
     * No status values are defined here, so both are kept as text.
     */
    private String ifOnline; // 课程内容状态
    private String previewIfOnline; // 预习内容状态

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIfOnline() {
        return ifOnline;
    }

    public String getPreviewIfOnline() {
        return previewIfOnline;
    }
}
