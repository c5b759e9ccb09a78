/*
 * Mutable description of one file to upload when assigning a task. All four fields are strings
 * with setters.
 */
package com.lorbera.micro.lesson.model;

/**
 * 布置任务时要上传的一个文件
 */
public class SecondAssignFileListBean {
    private String fileName;
    private String filePath;
    /**
     * The size is a String here, while AssignTaskMoudel.FileBean uses a long, so convert when
     * moving values between them.
     */
    private String fileSize;
    private String fileType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
