/*
 * One page of news comments. total is boxed, so it stays null if never filled.
 */
package com.lorbera.news.model;

import java.util.List;

/**
 * 资讯评论分页结果
 */
public class NewsCommentTotalModel {
    private List<NewsCommentModel> datas;
    private Integer total;

    public List<NewsCommentModel> getDatas() {
        return datas;
    }

    public Integer getTotal() {
        return total;
    }
}
