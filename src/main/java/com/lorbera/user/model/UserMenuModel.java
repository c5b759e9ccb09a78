/*
 * Groups home menu entries into two lists, highList and lowList, each holding HomeMenuModel items.
 * Both stay null until set, so callers check them before iterating.
 */
package com.lorbera.user.model;

import com.lorbera.framework.model.BaseModel;

import java.util.List;

/**
 * @describe 用户选项列表的Model
 */
public class UserMenuModel extends BaseModel {
    private List<HomeMenuModel> highList;
    private List<HomeMenuModel> lowList;

    public List<HomeMenuModel> getHighList() {
        return highList;
    }

    public void setHighList(List<HomeMenuModel> highList) {
        this.highList = highList;
    }

    public List<HomeMenuModel> getLowList() {
        return lowList;
    }

    public void setLowList(List<HomeMenuModel> lowList) {
        this.lowList = lowList;
    }
}
