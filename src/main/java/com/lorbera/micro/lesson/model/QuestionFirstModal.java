/*
 * Represents one first-level comment on a question, holding its text, author fields, media
 * references, like state and a nested list of QuestionSecondModal replies; it can be passed
 * through Java serialization. Like and teacher status are stored as String flags. isLike() and
 * isTeacher() turn them into booleans by comparing with "1", and setLike writes the flag back as
 * "1" or "0".
 */
package com.lorbera.micro.lesson.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization also walks commentSecondList, so every QuestionSecondModal in it must itself
 * be serializable, or writeObject fails with NotSerializableException.
 */
public class QuestionFirstModal implements Serializable{

    private String firstName;
    private String id;
    private String ifLike;
    private String likeCount;
    private String position;
    private String text;
    private String userId;
    private ArrayList<QuestionSecondModal> commentSecondList;
    private String if_teacher;

    private String voice;
    private String images;

    private String firstNameImage;
    private String voiceTime;
    private String createdOn;


    /**
     * setLike and setTeacher update these booleans, but isLike() and isTeacher() compute from the
     * String fields ifLike and if_teacher, so those Strings decide what the boolean accessors
     * return.
     */
    private boolean isLike;
    private boolean isTeacher;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIfLike() {
        return ifLike;
    }

    public void setIfLike(String ifLike) {
        this.ifLike = ifLike;
    }

    /**
     * True only when ifLike is exactly "1"; "0", "true" or any other text gives false. A null
     * ifLike makes equals throw NullPointerException, so set ifLike or call setLike first.
     */
    public boolean isLike() {
        return ifLike.equals("1");
    }

    public void setLike(boolean like) {
        isLike = like;
        // Keeps the String flag in step with the boolean; for example, setLike(true) stores "1",
        // after which isLike() returns true.
        ifLike = like ? "1" : "0";
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<QuestionSecondModal> getCommentSecondList() {
        return commentSecondList;
    }

    public void setCommentSecondList(ArrayList<QuestionSecondModal> commentSecondList) {
        this.commentSecondList = commentSecondList;
    }

    public String getIf_teacher() {
        return if_teacher;
    }

    public void setIf_teacher(String if_teacher) {
        this.if_teacher = if_teacher;
    }

    public boolean isTeacher() {
        // Follows the same rule as isLike(): only "1" counts as a teacher, and if_teacher must be
        // non-null.
        return getIf_teacher().equals("1");
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getFirstNameImage() {
        return firstNameImage;
    }

    public void setFirstNameImage(String firstNameImage) {
        this.firstNameImage = firstNameImage;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
