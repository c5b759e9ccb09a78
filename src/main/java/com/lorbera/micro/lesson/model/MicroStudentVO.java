/*
 * Read-only subject representative with a name, an avatar and a handbook.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课代表
 */
public class MicroStudentVO {
    /**
     * Compare with "0" as a string to detect that there is no representative.
     */
    private String studentId; // "0"表示没有课代表
    private String name;
    private String imageUrl;
    private String handBook; // 课代表手册

    public String getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHandBook() {
        return handBook;
    }
}
