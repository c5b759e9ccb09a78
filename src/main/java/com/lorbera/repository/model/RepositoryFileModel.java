/*
 * Describes one attachment by name, size and type code, with getters only.
 */
package com.lorbera.repository.model;

/**
 * 资源的附件
 */
public class RepositoryFileModel {
    private String file_name;
    private long file_size;
    private int file_type; // 文件类型

    public String getFile_name() {
        return file_name;
    }

    public long getFile_size() {
        return file_size;
    }

    public int getFile_type() {
        return file_type;
    }
}
