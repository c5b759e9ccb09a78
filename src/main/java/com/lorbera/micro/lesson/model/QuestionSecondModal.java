/*
 * Read-only second-level reply to a question, Serializable so it can go in an Intent. It holds who
 * replied to whom, their role, and the text, images and voice.
 */
package com.lorbera.micro.lesson.model;

import java.io.Serializable;

/**
 * 问题的二级回复，在Intent中以Serializable传递
 */
public class QuestionSecondModal implements Serializable {
    private String id;
    private String fromId;
    private String fromName;
    private String toName;
    private String position; // 回复人的身份
    private String text;
    /**
     * StringUtils.stringToArrayList splits this into trimmed URLs with empty items dropped.
     */
    private String images; // 图片地址，逗号分隔
    private String voice;
    /**
     * The duration is text.
     */
    private String voiceTime;
    /**
     * A boolean kept apart from the position text.
     */
    private boolean teacher; // 是否为老师的回复

    public String getId() {
        return id;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public String getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public String getImages() {
        return images;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public boolean isTeacher() {
        return teacher;
    }
}
