/*
 * Read-only page of class-transfer requests, together with the total count.
 */
package com.hs.jiaobei.model;

import java.util.List;

/**
 * 转班申请分页结果
 */
public class CheckClassListModel {
    private List<CheckClassModel> datas;
    private int total;

    public List<CheckClassModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
