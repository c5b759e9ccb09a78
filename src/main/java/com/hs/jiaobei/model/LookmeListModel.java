/*
 * Splits LookmeVideoModel entries into two lists, one for class cameras and one for other cameras,
 * each with a plain getter and setter.
 */
package com.hs.jiaobei.model;

import java.util.List;

public class LookmeListModel {
    private List<LookmeVideoModel> classCameraPlatfromList;

    private List<LookmeVideoModel> otherCameraPlatfromList;

    /**
     * Returns the stored reference, not a copy, or null if the list was never set.
     */
    public List<LookmeVideoModel> getClassCameraPlatfromList() {
        return classCameraPlatfromList;
    }

    public void setClassCameraPlatfromList(List<LookmeVideoModel> classCameraPlatfromList) {
        this.classCameraPlatfromList = classCameraPlatfromList;
    }

    public List<LookmeVideoModel> getOtherCameraPlatfromList() {
        return otherCameraPlatfromList;
    }

    public void setOtherCameraPlatfromList(List<LookmeVideoModel> otherCameraPlatfromList) {
        this.otherCameraPlatfromList = otherCameraPlatfromList;
    }
}
