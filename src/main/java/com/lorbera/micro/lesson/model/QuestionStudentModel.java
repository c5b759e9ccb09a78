/*
 * Read-only student option for remarks, with a string id, a name and an avatar.
 */
package com.lorbera.micro.lesson.model;

/**
 * 点评时可选的学生
 */
public class QuestionStudentModel {
    private String studentId;
    private String name;
    private String imageUrl;

    public String getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
