/*
 * Read-only teacher remark on a question. It is Serializable, and so are its RankStudentVO
 * elements, so it can be put in an Intent.
 */
package com.lorbera.micro.lesson.model;

import java.io.Serializable;
import java.util.List;

/**
 * 老师对一条问题的点评，在Intent中以Serializable传递
 */
public class DynamicRemarkOnVO implements Serializable {
    private String teacherImage;
    /**
     * The score is kept as text and must be parsed before any arithmetic.
     */
    private String avgGrade; // 评分
    private String remarkOn; // 点评内容
    /**
     * StringUtils.stringToArrayList splits this into trimmed URLs with empty items dropped.
     */
    private String images; // 图片地址，逗号分隔
    private String voice;
    /**
     * The duration is text as well.
     */
    private String voiceTime;
    private List<RankStudentVO> rankStudent; // 排名前三的学生

    public String getTeacherImage() {
        return teacherImage;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public String getRemarkOn() {
        return remarkOn;
    }

    public String getImages() {
        return images;
    }

    public String getVoice() {
        return voice;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public List<RankStudentVO> getRankStudent() {
        return rankStudent;
    }
}
