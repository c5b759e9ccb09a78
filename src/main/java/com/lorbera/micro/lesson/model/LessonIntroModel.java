/*
 * Holds the introduction data for one micro lesson: teacher details, pricing, counts, purchase and
 * online state, and two nested records for learning progress and system course state. It is a
 * plain holder of getters and setters whose only behaviour is reporting a fixed view type of 3.
 * Unlike the chapter and video models it does not implement Parcelable, so it cannot be written to
 * a Parcel the way they are.
 */
package com.lorbera.micro.lesson.model;

import com.lorbera.micro.lesson.ui.fragment.LessonLearningModel;
import com.lorbera.micro.lesson.ui.fragment.LessonTryAndSeeModel;

/**
 * Implements only LessonDirItemType and carries no parcel code.
 */
public class LessonIntroModel implements LessonDirItemType {
    /**
     * 教师ID
     */
    private String teacherId;
    /**
     * 章节价格
     */
    private Integer chapterPrice;
    private String id;
    private String name;

    private Integer structure;

    private String introduceText;

    /**
     * 评论量
     */
    private Integer commentNumber;

    /**
     * 学习数量
     */
    private Integer studyNumber;

    /**
     * 笔记数
     */
    private Integer noteNumber;
    private String coverPicture;

    /**
     * grade and gradeName are separate Strings set independently; neither is derived from the
     * other.
     */
    private String grade;
    private String teacherImage;
    /**
     * 教师名字
     */
    private String teacherName;
    /**
     * 教师成就
     */
    private String teacherAchievement;

    /**
     * 科目名称
     */
    private String subjectName;

    /**
     * 年级名称
     */
    private String gradeName;
    /**
     * 副讲老师头像
     */
    private String deputyImageUrl;
    /**
     * 副讲老师名字
     */
    private String deputyName;

    /**
     * 微课原价
     */
    private Integer microOriginalPrice;
    /**
     * 微课现价
     */
    private Integer microPresentPrice;
    /**
     * 好评数量
     */
    private Integer goodGrade;
    /**
     * 中评数量
     */
    private Integer mediumGrade;
    /**
     * 差评数量
     */
    private Integer negativeGrade;

    /**
     * 微课介绍图片
     */
    private String introduceImage;
    /**
     * 购买状态
     */
    private Integer ifBuy;
    /**
     * 微课状态：1示方案、2专辑
     */
    private Integer ifPackage;
    /**
     * 专辑内更新课程数
     */
    private Integer updateChapterNumber;
    /**
     * 章节更新
     */
    private String chapterNew;

    /**
     * 学习记录实体
     */
    private LessonLearningModel microlectureLearningRecordVO;

    /**
     * 课程状态
     */
    private String ifOnline;

    /**
     * chapterNew is stored and returned as is, with no parsing.
     */
    public String getChapterNew() {
        return chapterNew;
    }

    public void setChapterNew(String chapterNew) {
        this.chapterNew = chapterNew;
    }

    /**
     * 系统课程状态实体
     */
    private LessonTryAndSeeModel microlectureSystemVO;

    public String getDeputyImageUrl() {
        return deputyImageUrl;
    }

    public void setDeputyImageUrl(String deputyImageUrl) {
        this.deputyImageUrl = deputyImageUrl;
    }

    public String getDeputyName() {
        return deputyName;
    }

    public void setDeputyName(String deputyName) {
        this.deputyName = deputyName;
    }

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

    public Integer getStructure() {
        return structure;
    }

    public void setStructure(Integer structure) {
        this.structure = structure;
    }

    public String getIntroduceText() {
        return introduceText;
    }

    /**
     * The counts are boxed Integers and stay null until set; unboxing a null one into an int
     * throws NullPointerException.
     */
    public Integer getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
    }

    public Integer getStudyNumber() {
        return studyNumber;
    }

    public void setStudyNumber(Integer studyNumber) {
        this.studyNumber = studyNumber;
    }

    public Integer getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(Integer noteNumber) {
        this.noteNumber = noteNumber;
    }

    public void setIntroduceText(String introduceText) {
        this.introduceText = introduceText;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTeacherImage() {
        return teacherImage;
    }

    public void setTeacherImage(String teacherImage) {
        this.teacherImage = teacherImage;
    }

    /**
     * chapterPrice is stored separately from the original and present lesson prices, and no method
     * derives one from another.
     */
    public Integer getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(Integer chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    /**
     * The original and present prices are separate Integers with no relation enforced between
     * them, and either may be null.
     */
    public Integer getMicroOriginalPrice() {
        return microOriginalPrice;
    }

    public void setMicroOriginalPrice(Integer microOriginalPrice) {
        this.microOriginalPrice = microOriginalPrice;
    }

    public Integer getMicroPresentPrice() {
        return microPresentPrice;
    }

    public void setMicroPresentPrice(Integer microPresentPrice) {
        this.microPresentPrice = microPresentPrice;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    /**
     * Good, medium and negative rating counts are three separate Integers, and no total or ratio
     * is stored. For example, 8 good, 1 medium and 1 negative give 8 of 10 only after the caller
     * sums all three.
     */
    public Integer getGoodGrade() {
        return goodGrade;
    }

    public void setGoodGrade(Integer goodGrade) {
        this.goodGrade = goodGrade;
    }

    public Integer getMediumGrade() {
        return mediumGrade;
    }

    public void setMediumGrade(Integer mediumGrade) {
        this.mediumGrade = mediumGrade;
    }

    public Integer getNegativeGrade() {
        return negativeGrade;
    }

    public void setNegativeGrade(Integer negativeGrade) {
        this.negativeGrade = negativeGrade;
    }

    public String getIntroduceImage() {
        return introduceImage;
    }

    public void setIntroduceImage(String introduceImage) {
        this.introduceImage = introduceImage;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherAchievement() {
        return teacherAchievement;
    }

    public void setTeacherAchievement(String teacherAchievement) {
        this.teacherAchievement = teacherAchievement;
    }

    /**
     * Returns the nested system course record itself, not a copy, so changes made through it are
     * seen by this model too.
     */
    public LessonTryAndSeeModel getMicrolectureSystemVO() {
        return microlectureSystemVO;
    }

    public void setMicrolectureSystemVO(LessonTryAndSeeModel microlectureSystemVO) {
        this.microlectureSystemVO = microlectureSystemVO;
    }

    /**
     * Returns the nested learning record itself, with the same sharing as the system course
     * record.
     */
    public LessonLearningModel getMicrolectureLearningRecordVO() {
        return microlectureLearningRecordVO;
    }

    public void setMicrolectureLearningRecordVO(LessonLearningModel microlectureLearningRecordVO) {
        this.microlectureLearningRecordVO = microlectureLearningRecordVO;
    }

    /**
     * ifBuy is an Integer status with no mapping defined here. Compare it by value, since == on
     * two Integer objects outside the small-value cache compares identity.
     */
    public Integer getIfBuy() {
        return ifBuy;
    }

    public void setIfBuy(Integer ifBuy) {
        this.ifBuy = ifBuy;
    }

    public Integer getIfPackage() {
        return ifPackage;
    }

    public void setIfPackage(Integer ifPackage) {
        this.ifPackage = ifPackage;
    }

    public Integer getUpdateChapterNumber() {
        return updateChapterNumber;
    }

    public void setUpdateChapterNumber(Integer updateChapterNumber) {
        this.updateChapterNumber = updateChapterNumber;
    }

    /**
     * ifOnline is a String, unlike the Integer status fields beside it, so compare it with equals
     * rather than as a number.
     */
    public String getIfOnline() {
        return ifOnline;
    }

    public void setIfOnline(String ifOnline) {
        this.ifOnline = ifOnline;
    }

    /**
     * Fixed 3, distinct from the 1 and 2 of the chapter and video models.
     */
    @Override
    public int getViewType() {
        return 3;
    }
}
