/*
 * One page of class-circle posts in datas, with total as the count the server reports alongside
 * the page.
 */
package com.lorbera.schoollife.model;

import java.util.List;

/**
 * 班级圈动态分页结果
 */
public class SchoolCircleModel {
    private List<CircleDetailModel> datas;
    private int total;

    public List<CircleDetailModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
