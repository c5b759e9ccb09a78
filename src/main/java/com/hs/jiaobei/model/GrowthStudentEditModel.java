/*
 * One student row in the growth data entry. Only the entered value can be set, and it is a boxed
 * Float so null can mark a row that has no value.
 */
package com.hs.jiaobei.model;

/**
 * 录入成长数据的学生，整体以Gson序列化为参数argument
 */
public class GrowthStudentEditModel {
    private String studentId;
    private String studentName;
    private Integer studentNo; // 学号
    private Float argument; // 录入的体温、身高或体重

    public String getStudentName() {
        return studentName;
    }

    public Integer getStudentNo() {
        return studentNo;
    }

    public Float getArgument() {
        return argument;
    }

    public void setArgument(Float argument) {
        this.argument = argument;
    }
}
