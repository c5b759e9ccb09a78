/*
 * Plain bean for one attachment of lesson content: its name, location, size and type, each a
 * string with a getter and setter.
 */
package com.lorbera.micro.manager.model;

/**
 * 课程内容的附件
 */
public class LessonContentFileModel {
    private String file_name;
    private String file_path; // 本地路径，上传后为地址
    /**
     * Size is text, so any unit or formatting comes from whoever sets it.
     */
    private String file_size;
    private String file_type;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }
}
