/*
 * Holds one chapter of a lesson directory and turns its preview and formal content into a single
 * flat list of videos. getVideoListByLessonDirContent walks the preview children first, then the
 * formal children, and stamps each with this chapter's id, name, knowledge text and a type tag.
 * parseVideoList stores that result in videoList. The model also travels through an Android
 * Parcel, where writeToParcel and the Parcel constructor must handle fields in the same order. The
 * two content models are not written to the parcel, so a copy rebuilt from a parcel keeps only the
 * videoList already derived.
 */
package com.lorbera.micro.lesson.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LessonDirChapterModel implements Parcelable, LessonDirItemType {
    /**
     * getType maps a null type to 0, which equals TYPE_SUBCHAPTER, so a chapter with no type set
     * compares equal to TYPE_SUBCHAPTER.
     */
    public static final int TYPE_SUBCHAPTER = 0;
    public static final int TYPE_TOP = 1;
    public static final int TYPE_CHAPTER = 2;

    /**
     * 是否展开
     */
    private boolean expanding;
    /**
     * 当前正在播放的视频
     */
    private LessonDirVideoModel currentVideo;
    /**
     * 章节序号文字
     */
    private String chapterNumStr;
    /**
     * 章节状态:不能点忽略
     */
    private String chapterStatus;
    /**
     * 试听章节\系统课程状态:0免费试听不能点忽略
     */
    private String tryAndSeeInfo;
    /**
     * 重点难点列表
     */
    private List<String> knowledgeList;
    /**
     * 类型
     */
    private Integer type;
    /**
     * 目录ID
     */
    private String catalogueId;

    /**
     * Copied into every derived video's chapterId by getVideoListByLessonDirContent; reassigning
     * it later does not update videos already stamped.
     */
    private String id;

    private Integer ifBuy;

    private Integer ifGrade;

    private Integer isNew;

    /**
     * Copied into every derived video's chaperName in the same pass as id.
     */
    private String name;
    /**
     * 章节次序
     */
    private Integer sort;
    /**
     * 预习课程
     */
    private LessonDirChapterContentModel microlecturePreviewContentVO;
    /**
     * 正式课程
     */
    private LessonDirChapterContentModel microlectureContent;
    /**
     * 视频List
     */
    private List<LessonDirVideoModel> videoList;


    /**
     * Leaves every reference field null and expanding false until setters fill them.
     */
    public LessonDirChapterModel() {

    }

    /**
     * Rebuilds a chapter in exactly the order writeToParcel wrote it, because reading one field
     * out of order shifts every later read. The two content models are not read, so they stay null
     * here.
     */
    protected LessonDirChapterModel(Parcel in) {
        expanding = in.readByte() != 0;
        currentVideo = in.readParcelable(LessonDirVideoModel.class.getClassLoader());
        chapterNumStr = in.readString();
        chapterStatus = in.readString();
        tryAndSeeInfo = in.readString();
        knowledgeList = in.createStringArrayList();
        // Each nullable Integer is preceded by a presence byte: 0 means null and no int follows,
        // and anything else means the next int is the value. For example, sort = 3 is written as
        // byte 1 then int 3.
        if (in.readByte() == 0) {
            type = null;
        } else {
            type = in.readInt();
        }
        catalogueId = in.readString();
        id = in.readString();
        if (in.readByte() == 0) {
            ifBuy = null;
        } else {
            ifBuy = in.readInt();
        }
        if (in.readByte() == 0) {
            ifGrade = null;
        } else {
            ifGrade = in.readInt();
        }
        if (in.readByte() == 0) {
            isNew = null;
        } else {
            isNew = in.readInt();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            sort = null;
        } else {
            sort = in.readInt();
        }
        // videoList is read with the element creator because writeTypedList stores elements
        // without class names; a null list comes back null, not empty.
        videoList = in.createTypedArrayList(LessonDirVideoModel.CREATOR);
    }

    /**
     * Lets Android rebuild chapters, and arrays of them, from a parcel through the protected
     * constructor.
     */
    public static final Creator<LessonDirChapterModel> CREATOR = new Creator<LessonDirChapterModel>() {
        @Override
        public LessonDirChapterModel createFromParcel(Parcel in) {
            return new LessonDirChapterModel(in);
        }

        @Override
        public LessonDirChapterModel[] newArray(int size) {
            return new LessonDirChapterModel[size];
        }
    };

    /**
     * Returns a fixed 1 whatever the type field holds; the video and intro models return 2 and 3.
     */
    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format, so any field added or moved must be changed in
        // the constructor in step.
        dest.writeByte((byte) (expanding ? 1 : 0));
        // writeParcelable records the class name, which is why the constructor passes
        // LessonDirVideoModel's class loader when reading currentVideo.
        dest.writeParcelable(currentVideo, flags);
        dest.writeString(chapterNumStr);
        dest.writeString(chapterStatus);
        dest.writeString(tryAndSeeInfo);
        dest.writeStringList(knowledgeList);
        if (type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(type);
        }
        dest.writeString(catalogueId);
        dest.writeString(id);
        if (ifBuy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ifBuy);
        }
        if (ifGrade == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ifGrade);
        }
        if (isNew == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isNew);
        }
        dest.writeString(name);
        if (sort == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sort);
        }
        dest.writeTypedList(videoList);
    }

    /**
     * Never returns null: a missing type reads as 0, while the stored field stays null and is
     * still parceled as absent.
     */
    public Integer getType() {
        if (type == null) {
            return 0;
        }
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCatalogueId() {
        return catalogueId;
    }

    public void setCatalogueId(String catalogueId) {
        this.catalogueId = catalogueId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getIfBuy() {
        return ifBuy;
    }

    public void setIfBuy(Integer ifBuy) {
        this.ifBuy = ifBuy;
    }

    public Integer getIfGrade() {
        return ifGrade;
    }

    public void setIfGrade(Integer ifGrade) {
        this.ifGrade = ifGrade;
    }

    public LessonDirChapterContentModel getMicrolectureContent() {
        return microlectureContent;
    }

    public void setMicrolectureContent(LessonDirChapterContentModel microlectureContent) {
        this.microlectureContent = microlectureContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getChapterNumStr() {
        return chapterNumStr;
    }

    public void setChapterNumStr(String chapterNumStr) {
        this.chapterNumStr = chapterNumStr;
    }

    public String getChapterStatus() {
        return chapterStatus;
    }

    public void setChapterStatus(String chapterStatus) {
        this.chapterStatus = chapterStatus;
    }

    public String getTryAndSeeInfo() {
        return tryAndSeeInfo;
    }

    public void setTryAndSeeInfo(String tryAndSeeInfo) {
        this.tryAndSeeInfo = tryAndSeeInfo;
    }

    public List<String> getKnowledgeList() {
        return knowledgeList;
    }

    public void setKnowledgeList(List<String> knowledgeList) {
        this.knowledgeList = knowledgeList;
    }

    public LessonDirChapterContentModel getMicrolecturePreviewContentVO() {
        return microlecturePreviewContentVO;
    }

    public void setMicrolecturePreviewContentVO(LessonDirChapterContentModel microlecturePreviewContentVO) {
        this.microlecturePreviewContentVO = microlecturePreviewContentVO;
    }

    public boolean isExpanding() {
        return expanding;
    }

    public void setExpanding(boolean expanding) {
        this.expanding = expanding;
    }

    public List<LessonDirVideoModel> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<LessonDirVideoModel> videoList) {
        this.videoList = videoList;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public LessonDirVideoModel getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(LessonDirVideoModel currentVideo) {
        this.currentVideo = currentVideo;
    }

    /**
     * Replaces videoList with a newly built list and drops any previous one. The entries are the
     * same video objects the content models hold, now modified.
     */
    public void parseVideoList() {
        videoList = getVideoListByLessonDirContent();
    }

    /**
     * Builds a fresh list on each call but mutates the child video objects in place, so calling it
     * twice re-stamps the same objects rather than copying them.
     */
    public List<LessonDirVideoModel> getVideoListByLessonDirContent() {
        List<LessonDirVideoModel> videoModelList = new ArrayList<>();
        // A missing content model, or a null or empty child list, adds nothing. With neither
        // present the result is an empty list, never null.
        if (microlecturePreviewContentVO != null) {
            List<LessonDirVideoModel> microlecturePreviewContentVOMicrolectureContentPreviewChildList = microlecturePreviewContentVO.getMicrolectureContentPreviewChildList();
            if (microlecturePreviewContentVOMicrolectureContentPreviewChildList != null && microlecturePreviewContentVOMicrolectureContentPreviewChildList.size() > 0) {
                for (LessonDirVideoModel lessonDirVideoModel : microlecturePreviewContentVOMicrolectureContentPreviewChildList) {
                    lessonDirVideoModel.setChapterId(id);
                    lessonDirVideoModel.setChaperName(name);
                    // The knowledge text comes from the parent content model, so every preview
                    // video in this chapter gets the same text.
                    lessonDirVideoModel.setKnowledgeContent(microlecturePreviewContentVO.getKnowledgeContent());
                    // Tags the video as preparation, which its isPrepareLesson check reports as
                    // true.
                    lessonDirVideoModel.setType(LessonDirVideoModel.TYPE_PREPARE);
                    videoModelList.add(lessonDirVideoModel);
                }
            }
        }
        if (microlectureContent != null) {
            List<LessonDirVideoModel> microlectureContentMicrolectureContentChildList = microlectureContent.getMicrolectureContentChildList();
            if (microlectureContentMicrolectureContentChildList != null && microlectureContentMicrolectureContentChildList.size() > 0) {
                for (LessonDirVideoModel lessonDirVideoModel : microlectureContentMicrolectureContentChildList) {
                    lessonDirVideoModel.setChapterId(id);
                    lessonDirVideoModel.setChaperName(name);
                    lessonDirVideoModel.setKnowledgeContent(microlectureContent.getKnowledgeContent());
                    // Formal videos follow all preview ones and are tagged TYPE_FORMAL, for which
                    // isPrepareLesson is false.
                    lessonDirVideoModel.setType(LessonDirVideoModel.TYPE_FORMAL);
                    videoModelList.add(lessonDirVideoModel);
                }
            }
        }
        // For example, two preview children and three formal children give five entries: indices 0
        // and 1 have type 2, and indices 2 to 4 have type 1.
        return videoModelList;
    }
}
