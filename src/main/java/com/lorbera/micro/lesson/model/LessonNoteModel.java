/*
 * Read-only lesson note with its title, chapter, content, playback second and expand flag.
 */
package com.lorbera.micro.lesson.model;

/**
 * 课程笔记
 */
public class LessonNoteModel {
    private String title;
    private String chapterName;
    private String content;
    /**
     * A boxed Long that is null when unset, so unboxing it without a check throws.
     */
    private Long time; // 记笔记时视频播放的秒数
    /**
     * No setter exists here, so the flag starts false.
     */
    private boolean expand; // 本地展开状态

    public String getTitle() {
        return title;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getContent() {
        return content;
    }

    public Long getTime() {
        return time;
    }

    public boolean isExpand() {
        return expand;
    }
}
