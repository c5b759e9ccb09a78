/*
 * Read-only content of a chapter: a video URL, knowledge points, courseware and separate preview
 * and main video lists.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

/**
 * 章节的课程内容（预习内容或正式内容）
 */
public class LessonDirChapterContentModel {
    private String videoUrl;
    private String knowledgeContent; // 知识要点描述
    /**
     * knowledgeContent holds the descriptive text, and this list holds the individual points.
     */
    private List<String> knowledgeList; // 知识要点
    /**
     * The elements are Parcelable, so this list can be passed on in an Intent.
     */
    private List<LessonCoursewareModel> fileList; // 课件
    /**
     * The preview and main videos sit in separate fields; pick the list that matches the content
     * being shown.
     */
    private List<LessonDirVideoModel> microlectureContentPreviewChildList; // 预习视频
    private List<LessonDirVideoModel> microlectureContentChildList; // 课程视频

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public List<String> getKnowledgeList() {
        return knowledgeList;
    }

    public List<LessonCoursewareModel> getFileList() {
        return fileList;
    }

    public List<LessonDirVideoModel> getMicrolectureContentPreviewChildList() {
        return microlectureContentPreviewChildList;
    }

    public List<LessonDirVideoModel> getMicrolectureContentChildList() {
        return microlectureContentChildList;
    }
}
