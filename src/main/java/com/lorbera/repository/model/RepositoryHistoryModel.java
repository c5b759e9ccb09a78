/*
 * Stores one search-history entry; only its name can be changed after creation.
 */
package com.lorbera.repository.model;

/**
 * 搜索历史（id为空表示只在本地）
 */
public class RepositoryHistoryModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
