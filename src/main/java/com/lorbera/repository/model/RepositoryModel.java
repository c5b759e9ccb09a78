/*
 * Represents one resource from list and detail data. The favorite count and flag are writable so
 * the detail screen can update them locally after a favorite request, and check is a local
 * selection. getStateColor maps the review state to a color resource for its label.
 */
package com.lorbera.repository.model;

import com.lorbera.repository.R;

import java.util.List;

/**
 * 资源
 */
public class RepositoryModel {
    private String id;
    private String resourceId;
    private int type; // 1~4文档 6视频
    private String name;
    private List<String> imageURLs;
    private Integer viewNum; // 浏览数
    private Integer collectionNum; // 收藏数
    private boolean check; // 本地勾选状态
    private int state; // 审核状态：0审核中 1已通过 2未通过
    private String stateName; // 审核状态名称
    private String fileUrl; // 详情：文件/视频地址
    private int ifCollection; // 详情：1已收藏

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<String> getImageURLs() {
        return imageURLs;
    }

    public Integer getViewNum() {
        return viewNum;
    }

    public Integer getCollectionNum() {
        return collectionNum;
    }

    public void setCollectionNum(Integer collectionNum) {
        this.collectionNum = collectionNum;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * 审核状态文字的颜色资源，0表示不设置
     */
    public int getStateColor() {
        // State 0 gives the global color and 2 gives red; 1 and any other value give 0.
        switch (state) {
            case 0:
                return R.color.global_color;
            case 2:
                return R.color.red_in_home;
            default:
                return 0;
        }
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getIfCollection() {
        return ifCollection;
    }

    public void setIfCollection(int ifCollection) {
        this.ifCollection = ifCollection;
    }
}
