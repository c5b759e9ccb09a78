/*
 * Holds one page of news items with the overall total that paged list loading reads.
 */
package com.lorbera.news.model;

import java.util.List;

/**
 * 资讯分页结果
 */
public class NewsTotalModel {
    private List<NewsModel> datas;
    private Integer total;

    public List<NewsModel> getDatas() {
        return datas;
    }

    public Integer getTotal() {
        return total;
    }
}
