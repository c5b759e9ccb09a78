/*
 * Plain data holder for the lesson content that getMicrolectureContentNew delivers through its
 * callback. It pairs a content record's ids and online flag with its video children, knowledge
 * point text and attached files. Each field has a getter and setter with no checks. Both lists
 * stay null until set, so callers must test them before iterating.
 */
package com.lorbera.micro.manager.model;

import java.util.List;

public class LessonContentModel {

    /**
     * Video entries belonging to this content. It is null, not empty, when never set.
     */
    List<LessonContentVideoModel> microlectureContentChildList;
    String id;
    String chapterId;
    String microlectureId;

    /**
     * Online flag, sent back as ifOnline by the add and update requests. It defaults to 0 when
     * never set.
     */
    int ifOnline;

    //知识要点
    String knowledgePoints;
    /**
     * A second string field kept beside knowledgePoints; the two are set and read independently.
     */
    String knowledgePointsStr;

    //知识要点描述，可能为空
    String knowledgeContent;

    /**
     * Attached file entries; null until set.
     */
    List<LessonContentFileModel> fileList;


    public List<LessonContentVideoModel> getMicrolectureContentChildList() {
        return microlectureContentChildList;
    }

    public void setMicrolectureContentChildList(List<LessonContentVideoModel> microlectureContentChildList) {
        this.microlectureContentChildList = microlectureContentChildList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getMicrolectureId() {
        return microlectureId;
    }

    public void setMicrolectureId(String microlectureId) {
        this.microlectureId = microlectureId;
    }

    public int getIfOnline() {
        return ifOnline;
    }

    public void setIfOnline(int ifOnline) {
        this.ifOnline = ifOnline;
    }

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public String getKnowledgePoints() {
        return knowledgePoints;
    }

    public void setKnowledgePoints(String knowledgePoints) {
        this.knowledgePoints = knowledgePoints;
    }

    public String getKnowledgePointsStr() {
        return knowledgePointsStr;
    }

    public void setKnowledgePointsStr(String knowledgePointsStr) {
        this.knowledgePointsStr = knowledgePointsStr;
    }

    public List<LessonContentFileModel> getFileList() {
        return fileList;
    }

    public void setFileList(List<LessonContentFileModel> fileList) {
        this.fileList = fileList;
    }
}
