/*
 * One page of notices or messages in datas, with total as the count the server reports.
 */
package com.lorbera.user.model;

import java.util.List;

/**
 * 通知/消息分页结果
 */
public class NoticeAndMsgResultModel {
    private List<NoticeAndMsgModel> datas;
    private int total;

    public List<NoticeAndMsgModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
