/*
 * Read-only ranked student in a remark. It is Serializable so that the list in DynamicRemarkOnVO
 * serializes along with it.
 */
package com.lorbera.micro.lesson.model;

import java.io.Serializable;

/**
 * 点评中排名的学生
 */
public class RankStudentVO implements Serializable {
    /**
     * An int, so a missing value reads as 0.
     */
    private int rank; // 名次1~3
    private String studentId;
    private String studentName;
    private String studentImage;

    public int getRank() {
        return rank;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentImage() {
        return studentImage;
    }
}
