/*
 * Title row for the lesson detail list, with view type 4 and a settable titleName.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课程详情列表的标题条目
 */
public class FirstMoudel implements LessonDirItemType {
    private String titleName;

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
