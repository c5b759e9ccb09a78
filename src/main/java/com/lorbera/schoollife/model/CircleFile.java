/*
 * Describes the video attached to a circle post: its path, a cover address held in file_name, its
 * pixel width and height, and its byte size. Every field has a getter and a setter, so an instance
 * can be built in code as well as parsed.
 */
package com.lorbera.schoollife.model;

/**
 * 动态中的视频文件（file_name为封面地址）
 */
public class CircleFile {
    private String file_path;
    private String file_name;
    private int file_width;
    private int file_height;
    /**
     * A long holds sizes past Integer.MAX_VALUE bytes without overflow.
     */
    private long file_size;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getFile_width() {
        return file_width;
    }

    public void setFile_width(int file_width) {
        this.file_width = file_width;
    }

    public int getFile_height() {
        return file_height;
    }

    public void setFile_height(int file_height) {
        this.file_height = file_height;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }
}
