/*
 * A class with its id, name, grade, head teacher and school stage. Id, name and grade id have
 * setters, so a class can be built or changed in code before it is stored.
 */
package com.lorbera.user.model;

/**
 * 班级（以Gson存储在偏好设置中）
 */
public class ClazzModel {
    /**
     * 幼儿园学段
     */
    public static final int STAGE_STATE_NURSERY_SCHOLL = 1;

    private String clazzId;
    private String clazzName;
    private String gradeId;
    private String headTeacherId; // 班主任id（realUserId）
    /**
     * stageState is an Integer and may be null. Comparing it with an int constant such as
     * STAGE_STATE_NURSERY_SCHOLL unboxes it, which throws when it is null.
     */
    private Integer stageState; // 学段，见UserRole.STAGE_*

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getHeadTeacherId() {
        return headTeacherId;
    }

    public Integer getStageState() {
        return stageState;
    }
}
