/*
 * Holds one filter dictionary entry: server id, code and display name, an optional nested list,
 * and a local selected flag that the adapters read to color items.
 */
package com.lorbera.repository.model;

import java.util.List;

/**
 * 资源筛选条件的字典项（年级、科目、教材版本、展示范围等）
 */
public class RepositoryDicModel {
    private String id;
    private String code;
    private String name;
    private boolean selected; // 本地选中状态
    private List<RepositoryDicModel> bookList; // 年级下的课本类型

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<RepositoryDicModel> getBookList() {
        return bookList;
    }
}
