/*
 * Carries four head counts for students and teachers, each split into a total and a user number,
 * plus the id and name of the stage they belong to. Every field is a boxed type with a plain
 * getter and setter, so unset counts and stage values read back as null. No method relates the
 * user numbers to the totals or checks that one stays below the other.
 */
package com.hs.jiaobei.model;

public class ChairmanMicroModel {

    private Integer studentNumber; //学生人数

    private Integer studentUserNumber; //学生用户人数

    private Integer teacherNumber; //教师人数

    private Integer teacherUserNumber; //老师用户人数

    private String termId;   //学段ID

    private String termName;   //学段名字

    public Integer getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(Integer studentNumber) {
        this.studentNumber = studentNumber;
    }

    public Integer getStudentUserNumber() {
        return studentUserNumber;
    }

    public void setStudentUserNumber(Integer studentUserNumber) {
        this.studentUserNumber = studentUserNumber;
    }

    public Integer getTeacherNumber() {
        return teacherNumber;
    }

    public void setTeacherNumber(Integer teacherNumber) {
        this.teacherNumber = teacherNumber;
    }

    public Integer getTeacherUserNumber() {
        return teacherUserNumber;
    }

    public void setTeacherUserNumber(Integer teacherUserNumber) {
        this.teacherUserNumber = teacherUserNumber;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }
}
