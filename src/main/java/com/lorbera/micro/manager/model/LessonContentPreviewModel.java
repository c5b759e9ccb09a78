/*
 * Read-only bean for a chapter's preview content: an id, an online flag and the list of preview
 * videos, filled only from outside since there are no setters.
 */
package com.lorbera.micro.manager.model;

import java.util.List;

/**
 * 章节的预习内容
 */
public class LessonContentPreviewModel {
    private String id;
    private int ifOnline; // 2已上线
    private List<LessonContentVideoModel> microlectureContentPreviewChildList;

    public String getId() {
        return id;
    }

    public int getIfOnline() {
        return ifOnline;
    }

    public List<LessonContentVideoModel> getMicrolectureContentPreviewChildList() {
        return microlectureContentPreviewChildList;
    }
}
