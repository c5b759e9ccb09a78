/*
 * Holds six attendance counts as boxed Integer fields, each read and written through its own
 * getter and setter, with no checks and no derived values. Because the fields are Integer rather
 * than int, any count that was never set reads back as null, so a caller that unboxes one must
 * handle that case.
 */
package com.hs.jiaobei.model;

public class AttendanceClockingInModel {
    private Integer clockingInNum; //签到人数
    private Integer leaveNum; //请假人数
    /**
     * Stored as a plain number, and no constant or check in this class limits which values it may
     * take.
     */
    private Integer checkAuth; //  考勤权限
    private Integer clazzNum; //班级数量
    private Integer exceptionNum;//异常考勤数量
    private Integer clazzRoomNum;//未签到班级数量

    public Integer getClazzRoomNum() {
        return clazzRoomNum;
    }

    public void setClazzRoomNum(Integer clazzRoomNum) {
        this.clazzRoomNum = clazzRoomNum;
    }

    public Integer getClockingInNum() {
        return clockingInNum;
    }

    public void setClockingInNum(Integer clockingInNum) {
        this.clockingInNum = clockingInNum;
    }

    public Integer getLeaveNum() {
        return leaveNum;
    }

    public void setLeaveNum(Integer leaveNum) {
        this.leaveNum = leaveNum;
    }

    public Integer getCheckAuth() {
        return checkAuth;
    }

    public void setCheckAuth(Integer checkAuth) {
        this.checkAuth = checkAuth;
    }

    public Integer getClazzNum() {
        return clazzNum;
    }

    public void setClazzNum(Integer clazzNum) {
        this.clazzNum = clazzNum;
    }

    public Integer getExceptionNum() {
        return exceptionNum;
    }

    public void setExceptionNum(Integer exceptionNum) {
        this.exceptionNum = exceptionNum;
    }

}
