/*
 * Unit row of the lesson directory, with an id, a name and its chapters; it reports view type 0.
 */
package com.lorbera.micro.lesson.model;

import java.util.List;

/**
 * 课程目录的单元
 */
public class LessonDirUnitModel implements LessonDirItemType {
    private String id;
    private String name;
    /**
     * The chapters are nested inside the unit, while the unit row itself still reports type 0.
     */
    private List<LessonDirChapterModel> list; // 单元下的章节

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<LessonDirChapterModel> getList() {
        return list;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
