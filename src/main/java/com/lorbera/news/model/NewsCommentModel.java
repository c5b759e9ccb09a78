/*
 * Read-only bean for one comment on a news item: id, author name and avatar, text and creation
 * time as text.
 */
package com.lorbera.news.model;

/**
 * 资讯评论
 */
public class NewsCommentModel {
    private String id;
    private String userName;
    private String userImage; // 头像
    private String text;
    private String createdOn;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getText() {
        return text;
    }

    public String getCreatedOn() {
        return createdOn;
    }
}
