/*
 * Read-only page of pickup requests, together with the total count.
 */
package com.hs.jiaobei.model;

import java.util.List;

/**
 * 接送记录分页结果
 */
public class PickupResultModel {
    private List<PickupModel> datas;
    private int total;

    public List<PickupModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
