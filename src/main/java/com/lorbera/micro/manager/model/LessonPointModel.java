/*
 * Node of a knowledge-point tree holding id, name, level, parent id and children. It is
 * Serializable, so chosen points can travel in an Intent.
 */
package com.lorbera.micro.manager.model;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点（树形），选择结果在Intent中以Serializable列表传递
 */
public class LessonPointModel implements Serializable {
    private String id; // "0"为自定义知识点
    private String name;
    private int level; // 1~3级
    private String parentId;
    /**
     * The list is serialized along with the node, so a whole subtree travels with its root; it has
     * no setter and is only filled from outside.
     */
    private List<LessonPointModel> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<LessonPointModel> getChildren() {
        return children;
    }
}
