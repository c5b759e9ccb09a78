/*
 * One page of withdrawal records in datas, with total as the count the server reports.
 */
package com.lorbera.user.model;

import java.util.List;

/**
 * 提现记录分页结果
 */
public class SellOffResultMoudel {
    private List<SellOffRecordModel> datas;
    private int total;

    public List<SellOffRecordModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
