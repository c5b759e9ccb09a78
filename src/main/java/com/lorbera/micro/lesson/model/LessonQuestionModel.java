/*
 * One question row in the lesson Q&A list, holding the asker, text, chapter and status fields. The
 * answer count and the closed and remarked flags have setters, so a row can be updated in place,
 * for example from a ChangeItem, without reloading. The remark itself sits in dynamicRemarkOnVO.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课程问答列表中的一条问题
 */
public class LessonQuestionModel {
    private String id;
    private String studentImage;
    private String studentName;
    private String createdOn;
    private String text;
    private String chapterName;
    /**
     * A String, the same type as ChangeItem.answerNum.
     */
    private String answerPeopleNumber; // 回答人数
    /**
     * The flags are strings. Test them with "1".equals(...) so that a null flag doesn't throw.
     */
    private String if_close; // 1已关闭
    private String if_remarkOn; // 1已点评
    private DynamicRemarkOnVO dynamicRemarkOnVO;

    public String getId() {
        return id;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getText() {
        return text;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getAnswerPeopleNumber() {
        return answerPeopleNumber;
    }

    public void setAnswerPeopleNumber(String answerPeopleNumber) {
        this.answerPeopleNumber = answerPeopleNumber;
    }

    public String getIf_close() {
        return if_close;
    }

    public void setIf_close(String if_close) {
        this.if_close = if_close;
    }

    public String getIf_remarkOn() {
        return if_remarkOn;
    }

    public void setIf_remarkOn(String if_remarkOn) {
        this.if_remarkOn = if_remarkOn;
    }

    public DynamicRemarkOnVO getDynamicRemarkOnVO() {
        return dynamicRemarkOnVO;
    }
}
