/*
 * One page of cloud recording videos, with total giving the full count across all pages.
 */
package com.lorbera.micro.manager.model;

import java.util.List;

/**
 * 云端录课视频分页结果
 */
public class RecordVideoPageModel {
    private List<RecordVideoModel> datas;
    private int total;

    public List<RecordVideoModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
