/*
 * Read-only lecturer profile made of text fields and the lecturer's lessons.
 */
package com.lorbera.micro.lesson.model;

/**
 * 讲师详情
 */
public class LecturerModel {
    private String teacherImage;
    private String teacherName;
    private String subjectName;
    private String teacherIntroduction;
    private String teacherAchievement;
    /**
     * The lessons are reached through getMicroList().getRows(), and either step may be null when
     * it was never filled.
     */
    private LecturerRowsModle microList; // 讲师的课程

    public String getTeacherImage() {
        return teacherImage;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherIntroduction() {
        return teacherIntroduction;
    }

    public String getTeacherAchievement() {
        return teacherAchievement;
    }

    public LecturerRowsModle getMicroList() {
        return microList;
    }
}
