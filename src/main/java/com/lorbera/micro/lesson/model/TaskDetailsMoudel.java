/*
 * Holds the details of a preview task for display: its text fields, four attachment lists, and for
 * each class the students who did and did not finish. Unlike AssignTaskMoudel, nothing here is
 * Serializable, and the attachment beans carry only a name and a path. The nested types reuse the
 * names VideoListBean, ImageListBean and the rest from AssignTaskMoudel, so code that uses both
 * must name them through their outer class.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

/**
 * 预习任务详情，以及各班级已完成、未完成的学生
 */
public class TaskDetailsMoudel {
    private String title;
    private String endDate; // 截止时间
    private String submitTime; // 反馈时间
    private String description;
    /**
     * An int, while other models store their flags as strings; 1 means feedback is needed.
     */
    private int ifSubmit; // 1需要反馈
    private List<VideoListBean> videoList;
    private List<ImageListBean> imageList;
    private List<VoiceListBean> voiceList;
    /**
     * The getters return the lists themselves, not copies.
     */
    private List<FileListBean> fileList;
    /**
     * One entry per class, each with its own lists of finished and unfinished students.
     */
    private List<ClazzListBean> clazzList;

    public String getTitle() {
        return title;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getDescription() {
        return description;
    }

    public int getIfSubmit() {
        return ifSubmit;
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

    public List<ClazzListBean> getClazzList() {
        return clazzList;
    }

    /**
     * 任务的附件，视频、图片、音频和文档的字段相同
     */
    public static class FileBean {
        /**
         * Only a name and a path, with no type or size as in AssignTaskMoudel.FileBean.
         */
        private String file_name;
        private String file_path;

        public String getFile_name() {
            return file_name;
        }

        public String getFile_path() {
            return file_path;
        }
    }

    /**
     * Empty subclasses; the list that holds them marks the kind of attachment.
     */
    public static class VideoListBean extends FileBean {
    }

    public static class ImageListBean extends FileBean {
    }

    public static class VoiceListBean extends FileBean {
    }

    public static class FileListBean extends FileBean {
    }

    /**
     * 一个班级的完成情况
     */
    public static class ClazzListBean {
        private String clazzName;
        private List<FinishStudentsBean> finishStudents;
        private List<NofinishStudentsBean> nofinishStudents;

        public String getClazzName() {
            return clazzName;
        }

        public List<FinishStudentsBean> getFinishStudents() {
            return finishStudents;
        }

        public List<NofinishStudentsBean> getNofinishStudents() {
            return nofinishStudents;
        }

        /**
         * Finished students carry an int studentId, so each one can be identified.
         */
        public static class FinishStudentsBean {
            private int studentId;
            private String name;
            private String imageUrl;

            public int getStudentId() {
                return studentId;
            }

            public String getName() {
                return name;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }

        /**
         * There is no id field, so entries can only be told apart by name and image.
         */
        public static class NofinishStudentsBean {
            private String name;
            private String imageUrl;

            public String getName() {
                return name;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }
}
