/*
 * The server's reply after a first-level comment is posted: the new comment's id plus the author's
 * name and id.
 */
package com.lorbera.schoollife.model;

/**
 * 发表一级评论的返回
 */
public class FirstComment {
    private String userName;
    private String commentId;
    private String firstUserId;

    public String getUserName() {
        return userName;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getFirstUserId() {
        return firstUserId;
    }
}
