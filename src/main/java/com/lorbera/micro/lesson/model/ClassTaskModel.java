/*
 * Read-only class option with int ids and a display name.
 */
package com.lorbera.micro.lesson.model;

/**
 * 布置任务时可选的班级
 */
public class ClassTaskModel {
    /**
     * Numeric ids, unlike the comma-separated string ids in AssignTaskMoudel.
     */
    private int clazzId;
    private int gradeId;
    private String clazzName;

    public int getClazzId() {
        return clazzId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getClazzName() {
        return clazzName;
    }
}
