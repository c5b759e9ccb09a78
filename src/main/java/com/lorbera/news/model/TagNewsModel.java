/*
 * Carries a tag's id and display name, read when listing and opening tags.
 */
package com.lorbera.news.model;

/**
 * 资讯标签
 */
public class TagNewsModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
