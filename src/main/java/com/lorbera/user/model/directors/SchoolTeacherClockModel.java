/*
 * Plain data holder for four Integer counts: clockApproveCount, leaveApproveCount,
 * leaveTeacherCount and toSchoolTeacherCount. Each has a matching getter and setter with no checks
 * or derived values. The fields are boxed Integers, so they stay null until set, and callers that
 * unbox them must handle that unset case.
 */
package com.lorbera.user.model.directors;

public class SchoolTeacherClockModel {
    private Integer clockApproveCount;
    private Integer leaveApproveCount;
    private Integer leaveTeacherCount;
    private Integer toSchoolTeacherCount;

    public Integer getClockApproveCount() {
        return clockApproveCount;
    }

    public void setClockApproveCount(Integer clockApproveCount) {
        this.clockApproveCount = clockApproveCount;
    }

    public Integer getLeaveApproveCount() {
        return leaveApproveCount;
    }

    public void setLeaveApproveCount(Integer leaveApproveCount) {
        this.leaveApproveCount = leaveApproveCount;
    }

    public Integer getLeaveTeacherCount() {
        return leaveTeacherCount;
    }

    public void setLeaveTeacherCount(Integer leaveTeacherCount) {
        this.leaveTeacherCount = leaveTeacherCount;
    }

    public Integer getToSchoolTeacherCount() {
        return toSchoolTeacherCount;
    }

    public void setToSchoolTeacherCount(Integer toSchoolTeacherCount) {
        this.toSchoolTeacherCount = toSchoolTeacherCount;
    }
}
