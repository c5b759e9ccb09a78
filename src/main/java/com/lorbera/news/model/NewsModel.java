/*
 * News item used both in lists and on the detail page. The detail-only fields carry body HTML or a
 * fallback page address, the user's like and save flags, and the comment count.
 */
package com.lorbera.news.model;

/**
 * 资讯
 */
public class NewsModel {
    private String id;
    private String title;
    private String imageUrl; // 封面
    private String createdOn;
    /**
     * Boxed, so it stays null if never filled, and unboxing it then would throw.
     */
    private Integer likeCount; // 点赞数
    private String content; // 详情：正文HTML
    private String url; // 详情：无正文时的页面地址
    private int ifLike; // 详情：1已点赞
    private int ifCollected; // 详情：1已收藏
    private int commentCount; // 详情：评论数

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    /**
     * Only the like count and the like and save flags can be changed locally; every other field
     * keeps what was filled in from outside.
     */
    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getIfLike() {
        return ifLike;
    }

    public void setIfLike(int ifLike) {
        this.ifLike = ifLike;
    }

    public int getIfCollected() {
        return ifCollected;
    }

    public void setIfCollected(int ifCollected) {
        this.ifCollected = ifCollected;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
