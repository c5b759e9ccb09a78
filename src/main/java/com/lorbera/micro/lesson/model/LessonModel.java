/*
 * Carries one course record as about forty mostly String fields with plain accessors, and makes it
 * passable between Android components through Parcelable. writeToParcel flattens the fields in a
 * fixed sequence, and the protected Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence. The two sequences must stay aligned because a Parcel carries no field
 * names, so a missing or swapped entry shifts every later value. The one non-String field,
 * microlectureContent, travels as a nested Parcelable. Two int status codes are also exposed as
 * constants.
 */
package com.lorbera.micro.lesson.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances are mutable and unsynchronized: every setter replaces a field directly with no
 * validation, so values arrive exactly as the caller or a deserializer supplied them, nulls
 * included.
 */
public class LessonModel implements Parcelable{

    /**
     * Every String field here may be null; writeString and readString preserve null, so a null
     * survives a round trip through a Parcel unchanged.
     */
    private String bookType;
    private String bookTypeNumber;
    private String catalogueNumber;
    private String catalogueType;
    private String chapterNew;
    private String chapterNumber;
    private String chapterPrice;
    private String classIds;
    private String className;

    private String coverPicture;
    private String grade;
    private String gradeId;
    private String gradeName;
    private String hightBookType;

    private String id;
    private String ifAddContent;

    private String ifDeleted;

    private String ifMicroVip;
    private String ifOnline;
    private String ifSerialize;
    /**
     * if_add_content is a separate field from ifAddContent; each has its own accessors and its own
     * slot in the Parcel, and setting one leaves the other untouched.
     */
    private String if_add_content;
    private String if_have_catalogue;

    private String if_have_serialize;
    private String if_self_build;
    private String if_submit;
    private String introduceImage;

    private String introduceText;
    private String key;
    private String lastLearn;

    /**
     * Both prices are kept as text, so anything that sorts, sums or compares them has to parse
     * first and decide what to do with null or non-numeric input.
     */
    private String microOriginalPrice; //课程的原价
    private String microPresentPrice;//课程的现价
    /**
     * Declared as Object, but writeToParcel casts it to Parcelable, so before parcelling it must
     * be null or a Parcelable instance; any other type makes the cast throw ClassCastException.
     */
    private Object microlectureContent;
    private String name; //课程的名字

    /**
     * Counts and ids such as people_number, stageId and subjectId are Strings as well, so numeric
     * use needs parsing.
     */
    private String people_number;
    private String source;
    private String stageId;

    private String state;
    private String structure;
    private String subjectId;
    private String subjectName;

    private String teacherAchievement;
    private String teacherId;
    private String teacherName;
    private String termName;

    private String type;
    private String version;

    /**
     * Each getter and setter below passes the field reference straight through, with no copying,
     * trimming or defaulting.
     */
    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookTypeNumber() {
        return bookTypeNumber;
    }

    public void setBookTypeNumber(String bookTypeNumber) {
        this.bookTypeNumber = bookTypeNumber;
    }

    public String getCatalogueNumber() {
        return catalogueNumber;
    }

    public void setCatalogueNumber(String catalogueNumber) {
        this.catalogueNumber = catalogueNumber;
    }

    public String getCatalogueType() {
        return catalogueType;
    }

    public void setCatalogueType(String catalogueType) {
        this.catalogueType = catalogueType;
    }

    public String getChapterNew() {
        return chapterNew;
    }

    public void setChapterNew(String chapterNew) {
        this.chapterNew = chapterNew;
    }

    public String getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(String chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public String getClassIds() {
        return classIds;
    }

    public void setClassIds(String classIds) {
        this.classIds = classIds;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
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

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getHightBookType() {
        return hightBookType;
    }

    public void setHightBookType(String hightBookType) {
        this.hightBookType = hightBookType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIfAddContent() {
        return ifAddContent;
    }

    public void setIfAddContent(String ifAddContent) {
        this.ifAddContent = ifAddContent;
    }

    public String getIfDeleted() {
        return ifDeleted;
    }

    public void setIfDeleted(String ifDeleted) {
        this.ifDeleted = ifDeleted;
    }

    public String getIfMicroVip() {
        return ifMicroVip;
    }

    public void setIfMicroVip(String ifMicroVip) {
        this.ifMicroVip = ifMicroVip;
    }

    public String getIfOnline() {
        return ifOnline;
    }

    public void setIfOnline(String ifOnline) {
        this.ifOnline = ifOnline;
    }

    public String getIfSerialize() {
        return ifSerialize;
    }

    public void setIfSerialize(String ifSerialize) {
        this.ifSerialize = ifSerialize;
    }

    public String getIf_add_content() {
        return if_add_content;
    }

    public void setIf_add_content(String if_add_content) {
        this.if_add_content = if_add_content;
    }

    public String getIf_have_catalogue() {
        return if_have_catalogue;
    }

    public void setIf_have_catalogue(String if_have_catalogue) {
        this.if_have_catalogue = if_have_catalogue;
    }

    public String getIf_have_serialize() {
        return if_have_serialize;
    }

    public void setIf_have_serialize(String if_have_serialize) {
        this.if_have_serialize = if_have_serialize;
    }

    public String getIf_self_build() {
        return if_self_build;
    }

    public void setIf_self_build(String if_self_build) {
        this.if_self_build = if_self_build;
    }

    public String getIf_submit() {
        return if_submit;
    }

    public void setIf_submit(String if_submit) {
        this.if_submit = if_submit;
    }

    public String getIntroduceImage() {
        return introduceImage;
    }

    public void setIntroduceImage(String introduceImage) {
        this.introduceImage = introduceImage;
    }

    public String getIntroduceText() {
        return introduceText;
    }

    public void setIntroduceText(String introduceText) {
        this.introduceText = introduceText;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLastLearn() {
        return lastLearn;
    }

    public void setLastLearn(String lastLearn) {
        this.lastLearn = lastLearn;
    }

    public String getMicroOriginalPrice() {
        return microOriginalPrice;
    }

    public void setMicroOriginalPrice(String microOriginalPrice) {
        this.microOriginalPrice = microOriginalPrice;
    }

    public String getMicroPresentPrice() {
        return microPresentPrice;
    }

    public void setMicroPresentPrice(String microPresentPrice) {
        this.microPresentPrice = microPresentPrice;
    }

    /**
     * Returns the raw Object, so callers cast to the concrete type they expect; after a Parcel
     * round trip it is whatever class readParcelable instantiated.
     */
    public Object getMicrolectureContent() {
        return microlectureContent;
    }

    /**
     * Accepts any Object, but only null or a Parcelable can later be written by writeToParcel.
     */
    public void setMicrolectureContent(Object microlectureContent) {
        this.microlectureContent = microlectureContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeople_number() {
        return people_number;
    }

    public void setPeople_number(String people_number) {
        this.people_number = people_number;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTeacherAchievement() {
        return teacherAchievement;
    }

    public void setTeacherAchievement(String teacherAchievement) {
        this.teacherAchievement = teacherAchievement;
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

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString writes a length-prefixed value, null included, so every call occupies
        // exactly one slot whatever the content.
        dest.writeString(this.bookType);
        dest.writeString(this.bookTypeNumber);

        dest.writeString(this.catalogueNumber);
        dest.writeString(this.catalogueType);
        dest.writeString(this.chapterNew);
        dest.writeString(this.chapterNumber);
        dest.writeString(this.chapterPrice);
        dest.writeString(this.classIds);
        dest.writeString(this.className);

        dest.writeString(this.coverPicture);

        dest.writeString(this.grade);
        dest.writeString(this.gradeId);
        dest.writeString(this.gradeName);
        dest.writeString(this.hightBookType);

        dest.writeString(this.id);
        dest.writeString(this.ifAddContent);

        dest.writeString(this.ifDeleted);
        dest.writeString(this.ifMicroVip);

        dest.writeString(this.ifOnline);
        dest.writeString(this.ifSerialize);
        dest.writeString(this.if_add_content);
        dest.writeString(this.if_have_catalogue);

        dest.writeString(this.if_have_serialize);
        dest.writeString(this.if_self_build);
        dest.writeString(this.if_submit);
        dest.writeString(this.introduceImage);

        dest.writeString(this.introduceText);
        dest.writeString(this.key);
        dest.writeString(this.lastLearn);

        dest.writeString(this.microOriginalPrice);
        dest.writeString(this.microPresentPrice);
        // writeParcelable also records the concrete class name; a null value is written as a null
        // marker and read back as null. The cast here is where a non-Parcelable value would fail.
        dest.writeParcelable((Parcelable) this.microlectureContent, flags);
        dest.writeString(this.name);

        dest.writeString(this.people_number);
        dest.writeString(this.source);
        dest.writeString(this.stageId);

        dest.writeString(this.state);
        dest.writeString(this.structure);
        dest.writeString(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeString(this.teacherAchievement);
        dest.writeString(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeString(this.termName);
        dest.writeString(this.type);
        dest.writeString(this.version);
    }

    /**
     * No-argument constructor that leaves every field null, for code that fills the model through
     * setters.
     */
    public LessonModel() {
    }

    /**
     * Reads the 46 entries back in the order writeToParcel produced. It is protected, so outside
     * code reaches it through CREATOR rather than directly.
     */
    protected LessonModel(Parcel in) {
        // Each readString consumes one slot; reading a slot out of order would assign, for
        // example, bookTypeNumber's text to bookType.
        this.bookType = in.readString();
        this.bookTypeNumber = in.readString();

        this.catalogueNumber = in.readString();
        this.catalogueType = in.readString();
        this.chapterNew = in.readString();
        this.chapterNumber = in.readString();
        this.chapterPrice = in.readString();
        this.classIds = in.readString();
        this.className = in.readString();

        this.coverPicture = in.readString();

        this.grade = in.readString();
        this.gradeId = in.readString();
        this.gradeName = in.readString();
        this.hightBookType = in.readString();
        this.id = in.readString();
        this.ifAddContent = in.readString();

        this.ifDeleted = in.readString();
        this.ifMicroVip = in.readString();

        this.ifOnline = in.readString();
        this.ifSerialize = in.readString();
        this.if_add_content = in.readString();
        this.if_have_catalogue = in.readString();

        this.if_have_serialize = in.readString();
        this.if_self_build = in.readString();
        this.if_submit = in.readString();
        this.introduceImage = in.readString();
        this.introduceText = in.readString();
        this.key = in.readString();
        this.lastLearn = in.readString();

        this.microOriginalPrice = in.readString();
        this.microPresentPrice = in.readString();
        // Uses this class's loader to instantiate the nested Parcelable, so its concrete class
        // must be loadable from that loader; the value comes back typed as Object.
        this.microlectureContent = in.readParcelable(LessonModel.class.getClassLoader());
        this.name = in.readString();

        this.people_number = in.readString();
        this.source = in.readString();
        this.stageId = in.readString();

        this.state = in.readString();
        this.structure = in.readString();
        this.subjectId = in.readString();
        this.subjectName = in.readString();

        this.teacherAchievement = in.readString();
        this.teacherId = in.readString();
        this.teacherName = in.readString();
        this.termName = in.readString();

        this.type = in.readString();
        this.version = in.readString();
    }

    /**
     * Android looks up a public static field named exactly CREATOR when unmarshalling, so renaming
     * or removing it breaks reading LessonModel from a Parcel or Bundle.
     */
    public static final Parcelable.Creator<LessonModel> CREATOR = new Parcelable.Creator<LessonModel>() {
        @Override
        public LessonModel createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the Parcel from its current
            // position.
            return new LessonModel(source);
        }

        @Override
        public LessonModel[] newArray(int size) {
            // Returns an array with size slots, all null, as the Creator contract requires for
            // parcelling arrays of this type.
            return new LessonModel[size];
        }
    };

    /**
     * These are plain int constants kept on the class so callers can share them. Every field in
     * this class is a String or an Object, so matching a field against these codes means
     * converting one side first.
     */
    public static final int STATUS_OFFLINE = 0; //下线
    public static final int STATUS_ONLINE = 1; //上线
}
