/*
 * One page of coin transactions in datas, with total as the count the server reports alongside the
 * page.
 */
package com.lorbera.user.model.grade;

import com.lorbera.user.model.KmoneyModel;

import java.util.List;

/**
 * K币流水分页结果
 */
public class KmoneyResultMoudel {
    private List<KmoneyModel> datas;
    private int total;

    public List<KmoneyModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
