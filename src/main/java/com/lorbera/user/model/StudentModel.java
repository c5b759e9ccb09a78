/*
 * A student passed between screens inside a Bundle. stNo is an Integer, so it can be null, and
 * unboxing it then throws.
 */
package com.lorbera.user.model;

import java.io.Serializable;

/**
 * 学生，在Bundle中以Serializable传递
 */
public class StudentModel implements Serializable {
    private String studentId;
    private String studentName;
    private Integer stNo; // 学号
    private String studentImg; // 头像

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public Integer getStNo() {
        return stNo;
    }

    public String getStudentImg() {
        return studentImg;
    }
}
