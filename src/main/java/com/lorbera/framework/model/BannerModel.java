/*
 * Banner item filled from JSON with getters only: the image address plus a nullable type code and
 * related value.
 */
package com.lorbera.framework.model;

/**
 * 首页轮播图
 */
public class BannerModel {
    private String bannerUrl;
    private Integer bannerType; // 点击后的跳转类型，见BannerClickUtil
    private String relevance; // 跳转关联的内容（链接或id）

    public String getBannerUrl() {
        return bannerUrl;
    }

    public Integer getBannerType() {
        return bannerType;
    }

    public String getRelevance() {
        return relevance;
    }
}
