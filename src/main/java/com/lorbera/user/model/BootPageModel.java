/*
 * Splash advertisement settings. state and time are Integer objects, so they stay null when
 * absent, and unboxing them then throws.
 */
package com.lorbera.user.model;

/**
 * 启动页广告
 */
public class BootPageModel {
    private Integer state; // 1图片 2视频
    private String imageUrl; // 图片或视频地址
    private Integer time; // 展示秒数
    private String jumpUrl; // 点击跳转的链接

    public Integer getState() {
        return state;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getTime() {
        return time;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
