/*
 * One page of the user's files as framework FileModel entries, with the total the server reports.
 */
package com.lorbera.user.model;

import com.lorbera.framework.model.FileModel;

import java.util.List;

/**
 * 我的文件分页结果
 */
public class FileListModel {
    private List<FileModel> datas;
    private int total;

    public List<FileModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
