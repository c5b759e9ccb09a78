/*
 * A user who can be invited to answer. Only ifInvite can be changed, so a row can be marked as
 * invited in place.
 */
package com.lorbera.micro.lesson.model;

/**
 * 可邀请回答问题的用户
 */
public class InviteModel {
    private String userId;
    private String type; // 用户类型
    private String name;
    private String imageUrl; // 头像
    /**
     * Compare with "1" as a string; a null value is never equal to it.
     */
    private String ifInvite; // 1已邀请

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIfInvite() {
        return ifInvite;
    }

    public void setIfInvite(String ifInvite) {
        this.ifInvite = ifInvite;
    }
}
