/*
 * Carries a played-video record made of an id, a time value, a key, a school id and a user id. It
 * implements Serializable so Java serialization can write it out and read it back.
 */
package com.hs.jiaobei.model;

import java.io.Serializable;

public class LookmeVideoPlayedModel implements Serializable {
    private String id;
    private Integer time;
    private String keyUUID;
    private String realUserId;
    private String schoolId;

    /**
     * Mind the argument order: schoolId comes before realUserId, the reverse of the field order. A
     * call that passes the ids in field order therefore swaps them.
     */
    public LookmeVideoPlayedModel(String id, Integer time, String keyUUID,String schoolId, String realUserId) {
        this.id = id;
        this.time = time;
        this.keyUUID = keyUUID;
        this.schoolId = schoolId;
        this.realUserId = realUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getKeyUUID() {
        return keyUUID;
    }

    public void setKeyUUID(String keyUUID) {
        this.keyUUID = keyUUID;
    }

    public String getRealUserId() {
        return realUserId;
    }

    public void setRealUserId(String realUserId) {
        this.realUserId = realUserId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
