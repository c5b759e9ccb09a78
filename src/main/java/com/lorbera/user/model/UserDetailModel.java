/*
 * Personal profile data, passed inside an Intent as Serializable. Image, phone, introduction,
 * honour and achievement have setters, so they can be updated on the object in place; name and
 * subject are read-only. Every field is a String, so serialization needs no extra handling.
 */
package com.lorbera.user.model;

import java.io.Serializable;

/**
 * 个人资料，在Intent中以Serializable传递
 */
public class UserDetailModel implements Serializable {
    private String imageUrl; // 头像
    private String name;
    private String phone;
    private String subject; // 任教科目
    private String introduce; // 个人简介
    private String type; // 荣誉
    private String achievement; // 成就

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSubject() {
        return subject;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }
}
