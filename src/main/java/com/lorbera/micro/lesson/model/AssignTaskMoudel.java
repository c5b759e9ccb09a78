/*
 * Holds an assigned preview task as read-only data: its title, target classes, deadline,
 * completion counts and four attachment lists. All four attachment kinds share the fields of
 * FileBean and differ only by the list that holds them. The class and every nested type implement
 * Serializable, so the whole task can travel in an Intent as long as the list objects themselves
 * are serializable.
 */
package com.lorbera.micro.lesson.model;

import java.io.Serializable;
import java.util.List;

/**
 * 已布置的预习任务，在Intent中以Serializable传递（再次布置时回填）
 */
public class AssignTaskMoudel implements Serializable {
    private int id;
    private String title;
    private String clazzNames; // 布置的班级名称
    /**
     * StringUtils.stringToArrayList turns this form into a trimmed list of ids with empty items
     * dropped.
     */
    private String clazzIds; // 布置的班级id，逗号分隔
    private int subjectId;
    /**
     * Only the values 0 and 1 are given a meaning.
     */
    private int ifSubmit; // 0不需要反馈 1需要反馈
    private String endDate; // 截止时间
    private String description;
    private String createdOn;
    /**
     * Read together with studentNumber to show progress, for example 12 of 30.
     */
    private int finishNumber; // 已完成人数
    private int studentNumber; // 总人数
    /**
     * The getters return these lists themselves, not copies, so changes made through them alter
     * this task.
     */
    private List<VideoListBean> videoList;
    private List<ImageListBean> imageList;
    private List<VoiceListBean> voiceList;
    private List<FileListBean> fileList;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClazzNames() {
        return clazzNames;
    }

    public String getClazzIds() {
        return clazzIds;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getIfSubmit() {
        return ifSubmit;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public int getFinishNumber() {
        return finishNumber;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public List<VideoListBean> getVideoList() {
        return videoList;
    }

    public List<ImageListBean> getImageList() {
        return imageList;
    }

    public List<VoiceListBean> getVoiceList() {
        return voiceList;
    }

    public List<FileListBean> getFileList() {
        return fileList;
    }

    /**
     * 任务的附件，视频、图片、音频和文档的字段相同
     */
    public static class FileBean implements Serializable {
        /**
         * file_size is a long here, while SecondAssignFileListBean keeps the size as a String.
         */
        private String file_type;
        private long file_size;
        private String file_name;
        private String file_path;

        public String getFile_type() {
            return file_type;
        }

        public long getFile_size() {
            return file_size;
        }

        public String getFile_name() {
            return file_name;
        }

        public String getFile_path() {
            return file_path;
        }
    }

    /**
     * These four subclasses add nothing. They inherit the fields and Serializable, and their names
     * tell the attachment kinds apart.
     */
    public static class VideoListBean extends FileBean {
    }

    public static class ImageListBean extends FileBean {
    }

    public static class VoiceListBean extends FileBean {
    }

    public static class FileListBean extends FileBean {
    }
}
