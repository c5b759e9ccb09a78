/*
 * Holds one question's detail view: the question's own title, text, images, voice clip and author
 * fields, a DynamicRemarkOnVO object, and the first-level comments as QuestionFirstModal items,
 * each of which carries its own second-level list. Every member is a plain field with a getter and
 * setter, so building the comment tree is left to whoever fills the model.
 */
package com.lorbera.micro.lesson.model;

import java.util.ArrayList;

public class QuestionDetailModel {

    /**
     * All scalar members are Strings, including flags such as if_close, if_remarkOn and
     * ifAttention and the count answerPeopleNumber. Checks on them are string comparisons or need
     * parsing, and any of them may be null. images and voice are also single Strings rather than
     * collections.
     */
    private String title;
    private String images;
    private String studentName;
    private String createdOn;
    private String text;
    private String id;
    private String if_close;
    private String if_remarkOn;
    private String answerPeopleNumber;
    private String chapterName;
    private String ifAttention;
    private String studentImage;
    private String voice;
    private DynamicRemarkOnVO dynamicRemarkOnVO;
    /**
     * The accessors expose the concrete ArrayList type. getCommentFirstList returns the stored
     * list itself, so adding or removing comments through it changes this model directly; it is
     * null until set.
     */
    private ArrayList<QuestionFirstModal> commentFirstList;

    /**
     * voiceTime is kept as a String beside voice, so a duration that is shown or compared as a
     * number must be parsed.
     */
    private String voiceTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAnswerPeopleNumber() {
        return answerPeopleNumber;
    }

    public void setAnswerPeopleNumber(String answerPeopleNumber) {
        this.answerPeopleNumber = answerPeopleNumber;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getIfAttention() {
        return ifAttention;
    }

    public void setIfAttention(String ifAttention) {
        this.ifAttention = ifAttention;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public DynamicRemarkOnVO getDynamicRemarkOnVO() {
        return dynamicRemarkOnVO;
    }

    public void setDynamicRemarkOnVO(DynamicRemarkOnVO dynamicRemarkOnVO) {
        this.dynamicRemarkOnVO = dynamicRemarkOnVO;
    }

    public ArrayList<QuestionFirstModal> getCommentFirstList() {
        return commentFirstList;
    }

    public void setCommentFirstList(ArrayList<QuestionFirstModal> commentFirstList) {
        this.commentFirstList = commentFirstList;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    /**
     * ifMyQuestion is declared after the other accessors but behaves like them: a String field,
     * null until set, with a plain getter and setter.
     */
    private String ifMyQuestion;

    public String getIfMyQuestion() {
        return ifMyQuestion;
    }

    public void setIfMyQuestion(String ifMyQuestion) {
        this.ifMyQuestion = ifMyQuestion;
    }
}
