/*
 * Proxy pickup request holding the applicant, the student, dates, the teacher who handled it and
 * two photos. applyState, the pickup photo and the local expanded flag are the only settable
 * fields, so a list can mark a request done and expand or collapse its row. getStatusStr turns a
 * state code into its label.
 */
package com.hs.jiaobei.model;

/**
 * 代接送申请
 */
public class PickupModel {
    private String id;
    private String studentName;
    private String relation; // 与学生的关系
    private int applyState; // 0待接送 1已取消 2已接送
    private String relayDate; // 接送日期 yyyy-MM-dd
    private String content; // 说明
    private String createdOn; // 申请时间
    private String teacherName;
    private String updatedOn; // 操作时间
    private String relayPicSt; // 申请时接送人的照片
    private String relayPicEd; // 接走时拍的照片
    private String parentPhone;
    /**
     * Defaults to false, so each request starts collapsed until setOpen(true) is called.
     */
    private boolean open; // 本地展开状态

    public String getId() {
        return id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getRelation() {
        return relation;
    }

    public int getApplyState() {
        return applyState;
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public String getRelayDate() {
        return relayDate;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String getRelayPicSt() {
        return relayPicSt;
    }

    public String getRelayPicEd() {
        return relayPicEd;
    }

    public void setRelayPicEd(String relayPicEd) {
        this.relayPicEd = relayPicEd;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Static, so a code can be labelled without a model; any value other than 0, 1 or 2 returns an
     * empty string.
     */
    public static String getStatusStr(int applyState) {
        switch (applyState) {
            case 0:
                return "待接送";
            case 1:
                return "已取消";
            case 2:
                return "已接送";
            default:
                return "";
        }
    }
}
