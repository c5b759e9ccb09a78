/*
 * Holds one playable video in a lesson directory: the chapter it belongs to, its media fields, and
 * a type tag that marks it as formal or preparation content. The chapter fields, knowledge text
 * and type are stamped on by the chapter model through setters, and isPrepareLesson reads the tag
 * back. The object travels through an Android Parcel, where writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.lorbera.micro.lesson.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonDirVideoModel implements Parcelable, LessonDirItemType {
    /**
     * isPrepareLesson counts every non-null type other than TYPE_FORMAL as preparation, not only
     * TYPE_PREPARE.
     */
    public static final int TYPE_FORMAL = 1;
    public static final int TYPE_PREPARE = 2;

    /**
     * 知识点
     */
    private String knowledgeContent;
    /**
     * Filled from the owning chapter's name and id rather than from the video's own data.
     */
    private String chaperName;
    private String chapterId;

    private String id;
    private String contentId;
    private String name;
    private String videoImage;
    private Long videoTime;
    private String videoUrl;

    private Integer videoListId;


    /**
     * A playback flag carried through parcels; in this class only setPlaying changes it.
     */
    private boolean playing;

    private Integer type;

    public String getKnowledgeContent() {
        return knowledgeContent;
    }

    public void setKnowledgeContent(String knowledgeContent) {
        this.knowledgeContent = knowledgeContent;
    }

    public String getChaperName() {
        return chaperName;
    }

    public void setChaperName(String chaperName) {
        this.chaperName = chaperName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Declared after its accessors, which Java allows; it is parceled between id and contentId.
     */
    private String order;

    public Integer getVideoListId() {
        return videoListId;
    }

    public void setVideoListId(Integer videoListId) {
        this.videoListId = videoListId;
    }

    public LessonDirVideoModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public Long getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(Long videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * type != TYPE_FORMAL unboxes type, so the comparison is by value. Null gives false, 1 gives
     * false, 2 gives true, and any other value such as 3 also gives true.
     */
    public boolean isPrepareLesson() {
        return type != null && type != TYPE_FORMAL;
    }

    @Override
    public int getViewType() {
        // Fixed 2, distinct from the chapter model's 1 and the intro model's 3.
        return 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format and must match the constructor. writeValue is used
        // for the boxed Integer and Long fields because it records a type tag and keeps null as
        // null.
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
        dest.writeValue(this.type);
        dest.writeString(this.chaperName);
        dest.writeString(this.knowledgeContent);
        dest.writeString(this.chapterId);
        dest.writeString(this.id);
        dest.writeString(this.order);
        dest.writeString(this.contentId);
        dest.writeString(this.name);
        dest.writeString(this.videoImage);
        dest.writeValue(this.videoTime);
        dest.writeString(this.videoUrl);
        dest.writeValue(this.videoListId);
    }

    protected LessonDirVideoModel(Parcel in) {
        this.playing = in.readByte() != 0;
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.chaperName = in.readString();
        this.knowledgeContent = in.readString();
        this.chapterId = in.readString();
        this.id = in.readString();
        this.order = in.readString();
        this.contentId = in.readString();
        this.name = in.readString();
        this.videoImage = in.readString();
        this.videoTime = (Long) in.readValue(Long.class.getClassLoader());
        this.videoUrl = in.readString();
        this.videoListId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Used by the chapter model both for its typed video list and for its current video.
     */
    public static final Parcelable.Creator<LessonDirVideoModel> CREATOR = new Parcelable.Creator<LessonDirVideoModel>() {
        @Override
        public LessonDirVideoModel createFromParcel(Parcel source) {
            return new LessonDirVideoModel(source);
        }

        @Override
        public LessonDirVideoModel[] newArray(int size) {
            return new LessonDirVideoModel[size];
        }
    };
}
