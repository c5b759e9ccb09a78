/*
 * Holds one search hit: id, name and the type code that RepositorySearchResultAdapter turns into
 * an icon.
 */
package com.lorbera.repository.model;

/**
 * 搜索结果中的资源
 */
public class RepositorySearchResultModel {
    private String id;
    private int showType; // 资源类型
    private String name;

    public String getId() {
        return id;
    }

    public int getShowType() {
        return showType;
    }

    public String getName() {
        return name;
    }
}
