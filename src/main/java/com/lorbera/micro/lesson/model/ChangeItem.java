/*
 * Mutable carrier for one question's id, its answer count as text and a closed flag. dynamicId
 * picks which list row the change applies to.
 */
package com.lorbera.micro.lesson.model;

/**
 * 问题详情页对一条问题的修改（回答人数、是否关闭），通过事件通知列表刷新
 */
public class ChangeItem {
    private String dynamicId;
    /**
     * Held as a String, the same type that LessonQuestionModel.setAnswerPeopleNumber accepts.
     */
    private String answerNum;
    /**
     * A boolean here, while LessonQuestionModel stores the closed state as the string "1".
     */
    private boolean close;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(String answerNum) {
        this.answerNum = answerNum;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }
}
