/*
 * Holds one learning position: chapter id and name, micro id, structure, time and video URL. Each
 * field has a plain getter and setter with no checks. The boxed Integer and Long stay null until
 * they are set.
 */
package com.lorbera.micro.lesson.ui.fragment;

public class LessonLearningModel {
    
    private String chapterId;
    private Integer structure;
    private String microId;
    private Long time;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    private String chapterName;
    private String videoUrl;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getMicroId() {
		return microId;
	}

	public void setMicroId(String microId) {
		this.microId = microId;
	}

	public Integer getStructure() {
		return structure;
	}

	public void setStructure(Integer structure) {
		this.structure = structure;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
