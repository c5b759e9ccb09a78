/*
 * Carries one class-circle post as parsed from the server: author, text, image list, an optional
 * video, first-level comments, and like, collect and delete flags. Only likeCount, ifLike,
 * ifCollected and collectedCount have setters, so these are the only fields that can change after
 * parsing. Each flag is a String code rather than a boolean, so it must be compared as text.
 */
package com.lorbera.schoollife.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈的一条动态
 */
public class CircleDetailModel {
    private String id;
    private String type; // 1普通动态 4文章 其他为活动
    private String text;
    private String teacherName;
    private String teacherImage;
    private String createdOn;
    private ArrayList<String> imageList;
    private CircleFile file; // 视频
    private List<CommentModal> commentFirstList;
    /**
     * The count and the flag are separate fields, so setting ifLike does not change likeCount; the
     * same holds for ifCollected and collectedCount.
     */
    private int likeCount;
    private String ifLike; // 1已点赞
    private String ifCollected; // 1已收藏，为空时不显示收藏
    private int collectedCount;
    private String canDelete; // 1可删除

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherImage() {
        return teacherImage;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public CircleFile getFile() {
        return file;
    }

    public List<CommentModal> getCommentFirstList() {
        return commentFirstList;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getIfLike() {
        return ifLike;
    }

    public void setIfLike(String ifLike) {
        this.ifLike = ifLike;
    }

    public String getIfCollected() {
        return ifCollected;
    }

    public void setIfCollected(String ifCollected) {
        this.ifCollected = ifCollected;
    }

    public int getCollectedCount() {
        return collectedCount;
    }

    public void setCollectedCount(int collectedCount) {
        this.collectedCount = collectedCount;
    }

    public String getCanDelete() {
        return canDelete;
    }
}
