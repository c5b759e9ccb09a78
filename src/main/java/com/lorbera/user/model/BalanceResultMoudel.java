/*
 * One page of balance transactions in datas, with total as the count the server reports alongside
 * the page.
 */
package com.lorbera.user.model;

import java.util.List;

/**
 * 余额流水分页结果
 */
public class BalanceResultMoudel {
    private List<BalanceModel> datas;
    private int total;

    public List<BalanceModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
