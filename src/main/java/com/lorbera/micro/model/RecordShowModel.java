/*
 * One kept segment of a clip as a start second and an end second, both freely settable.
 */
package com.lorbera.micro.model;

/**
 * 剪辑时保留的一段（秒）
 */
public class RecordShowModel {
    private int startTime;
    private int endTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
