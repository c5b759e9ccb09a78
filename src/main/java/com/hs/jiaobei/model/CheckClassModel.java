/*
 * Class-transfer request with a server review state and a local selection flag. Only these two
 * fields have setters, so a list can mark a request approved or rejected and track which rows are
 * checked.
 */
package com.hs.jiaobei.model;

/**
 * 转班申请
 */
public class CheckClassModel {
    private String id;
    private String studentName;
    private String newClazz; // 申请加入的班级
    private String oldClazz; // 原班级信息
    private String parentName; // 申请人
    private String time;
    private int state; // 0待审核 1同意 2拒绝
    /**
     * Defaults to 0 (unselected), since int fields start at zero.
     */
    private int checkState; // 本地勾选状态：1选中

    public String getId() {
        return id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getNewClazz() {
        return newClazz;
    }

    public String getOldClazz() {
        return oldClazz;
    }

    public String getParentName() {
        return parentName;
    }

    public String getTime() {
        return time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
