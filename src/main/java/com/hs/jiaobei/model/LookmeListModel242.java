/*
 * Read-only group of cameras listed under one title.
 */
package com.hs.jiaobei.model;

import java.util.List;

/**
 * 按类型分组的摄像头列表
 */
public class LookmeListModel242 {
    private String title;
    private List<LookmeVideoModel> classCameraPlatfromList;

    public String getTitle() {
        return title;
    }

    public List<LookmeVideoModel> getClassCameraPlatfromList() {
        return classCameraPlatfromList;
    }
}
