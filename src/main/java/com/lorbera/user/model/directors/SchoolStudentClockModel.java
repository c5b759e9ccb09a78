/*
 * Plain data holder for two Integer counts, arriveNum and leaveNum, exposed through getters and
 * setters. Both stay null until set.
 */
package com.lorbera.user.model.directors;

public class SchoolStudentClockModel {
    private Integer arriveNum;
    private Integer leaveNum;

    public Integer getArriveNum() {
        return arriveNum;
    }

    public void setArriveNum(Integer arriveNum) {
        this.arriveNum = arriveNum;
    }

    public Integer getLeaveNum() {
        return leaveNum;
    }

    public void setLeaveNum(Integer leaveNum) {
        this.leaveNum = leaveNum;
    }
}
