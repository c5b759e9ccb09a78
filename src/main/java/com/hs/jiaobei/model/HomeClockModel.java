/*
 * Holds five teacher-related counts for a home screen as boxed Integer fields with plain
 * accessors. No method adds the counts together or checks them against each other, so any total
 * shown comes from the caller.
 */
package com.hs.jiaobei.model;

public class HomeClockModel {
    private Integer toSchoolTeacherCount; //打卡未到老师数

    private Integer leaveTeacherCount; //请假老师数

    private Integer updateTimeCount; //变更到校时间老师数

    /**
     * This field and clockApproveCount are held like the counts above: they are boxed, so each
     * reads back as null until its setter assigns it.
     */
    private Integer leaveApproveCount;

    private Integer clockApproveCount;

    public Integer getToSchoolTeacherCount() {
        return toSchoolTeacherCount;
    }

    public void setToSchoolTeacherCount(Integer toSchoolTeacherCount) {
        this.toSchoolTeacherCount = toSchoolTeacherCount;
    }

    public Integer getLeaveTeacherCount() {
        return leaveTeacherCount;
    }

    public void setLeaveTeacherCount(Integer leaveTeacherCount) {
        this.leaveTeacherCount = leaveTeacherCount;
    }

    public Integer getUpdateTimeCount() {
        return updateTimeCount;
    }

    public void setUpdateTimeCount(Integer updateTimeCount) {
        this.updateTimeCount = updateTimeCount;
    }

    public Integer getLeaveApproveCount() {
        return leaveApproveCount;
    }

    public void setLeaveApproveCount(Integer leaveApproveCount) {
        this.leaveApproveCount = leaveApproveCount;
    }

    public Integer getClockApproveCount() {
        return clockApproveCount;
    }

    public void setClockApproveCount(Integer clockApproveCount) {
        this.clockApproveCount = clockApproveCount;
    }
}
