/*
 * One page of collected posts; each entry wraps its post in a DynamicModel, and total is the count
 * the server reports alongside the page.
 */
package com.lorbera.schoollife.model;

import java.util.List;

/**
 * 收藏的动态分页结果
 */
public class CollectCircleModel {
    private List<DynamicModel> datas;
    private int total;

    public List<DynamicModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
