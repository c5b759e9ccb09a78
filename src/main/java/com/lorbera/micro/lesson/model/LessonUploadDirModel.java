/*
 * Acts as one group row for an expandable RecyclerView adapter: a named directory with an id, a
 * microlectureId and a list of LessonUploadDirChildModel children, which the adapter queries
 * through getChildCount, getChildAt and isExpandable.
 */
package com.lorbera.micro.lesson.model;

import com.hgdendi.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class LessonUploadDirModel implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<LessonUploadDirChildModel>{

    private String id;
    private String name;
    private String microlectureId;
    private List<LessonUploadDirChildModel> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LessonUploadDirChildModel> getList() {
        return list;
    }

    public void setList(List<LessonUploadDirChildModel> list) {
        this.list = list;
    }

    public String getMicrolectureId() {
        return microlectureId;
    }

    public void setMicrolectureId(String microlectureId) {
        this.microlectureId = microlectureId;
    }

    @Override
    public int getChildCount() {
        // Requires list to have been set; a null list throws NullPointerException here and in both
        // methods below.
        return list.size();
    }

    @Override
    public LessonUploadDirChildModel getChildAt(int chilidPostion) {
        // A position at or past the end returns null instead of throwing. For example, with 3
        // children, getChildAt(3) gives null, while a negative position still reaches list.get and
        // throws.
        if(list.size() <= chilidPostion){
            return null;
        }else {
            return list.get(chilidPostion);
        }
    }

    @Override
    public boolean isExpandable() {
        // A group whose child list is empty reports itself as not expandable.
        return getChildCount() > 0;
    }
}
