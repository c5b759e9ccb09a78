/*
 * Read-only detail of a push from a subject representative: who sent it, from which class, for
 * which lesson and what it said.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课代表推送的详情
 */
public class SubjectRepresentativeDetailModel {
    private String studentName; // 课代表姓名
    private String studentImage; // 课代表头像
    private String clazzName; // 班级
    /**
     * The lesson id is a string, and microName holds the matching name.
     */
    private String microId; // 推送的课程
    private String microName;
    private String content; // 推送内容
    /**
     * Kept as text.
     */
    private String createdOn; // 推送时间

    public String getStudentName() {
        return studentName;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getMicroId() {
        return microId;
    }

    public String getMicroName() {
        return microName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedOn() {
        return createdOn;
    }
}
