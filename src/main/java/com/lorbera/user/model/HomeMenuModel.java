/*
 * Holds one home-screen menu entry (id, code, display name, image URL and width, jump type and
 * URL) and lets it be passed between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the fields in exactly the same order, with a presence byte before
 * each nullable Integer, and CREATOR connects the Parcel to that constructor. needSelectClazz is a
 * static lookup on a menu code, independent of any instance. It tells callers whether a class has
 * to be chosen before that entry is opened.
 */
package com.lorbera.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页菜单项
 */
public class HomeMenuModel implements Parcelable {

    /**
     * Menu code values. needSelectClazz compares against these exact strings, so editing one
     * changes which entries require a class choice.
     */
    public static final String BUTTON_MICRO = "microTeacher";
    //教师管理
    public static final String BUTTON_SAFE_CAMPUS = "safeCampus";
    public static final String BUTTON_ATTENDANCE = "attendance";
    public static final String BUTTON_SEND_MESSAGE = "sendMessage";
    //教学管理
    public static final String BUTTON_SYLLABUS = "syllabus";
    public static final String BUTTON_LEADERSYLLABUS = "leaderSyllabus";
    public static final String BUTTON_HOMEWORK = "homeWork";
    public static final String BUTTON_GROWTH_RECORD = "growthRecord";
    public static final String BUTTON_HOMEWORK_HISTORY = "homeWorkHistory";
    public static final String BUTTON_CORRECT_EXAMINATION_PAPER = "correctExaminationPaper";
    public static final String BUTTON_VIEW_SCORE = "viewScore";
    public static final String BUTTON_STATISTICS = "statistics";
    //财务管理
    public static final String BUTTON_FINANCE = "finance";
    //其他
    public static final String BUTTON_CLASS_CIRCLE = "classCircle";
    public static final String BUTTON_SCHOOL_STATUS = "schoolStatus";
    public static final String BUTTON_CLASS_PHOTOS = "classPhotos";
    public static final String BUTTON_SCORE = "score";
    public static final String BUTTON_THING = "thing";
    public static final String BUTTON_SUBSTITUTE = "substitute";
    public static final String BUTTON_CAMPUSSTYLE = "campusStyle";
    public static final String BUTTON_MICRO_RECORD = "microRecord";
    private String id;
    private String code;
    private String name;
    private String imgeUrl;
    private Integer jumpType;
    private String jumpUrl;
    private Integer imageWidth;

    /**
     * Reads in the order writeToParcel writes: four strings, then imageWidth and jumpType (each a
     * flag byte with an optional int), then jumpUrl. A field added in one method but not the other
     * would shift every later read.
     */
    protected HomeMenuModel(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        imgeUrl = in.readString();
        // A flag byte of 0 means null with no int following. For example, a width of 120 arrives
        // as byte 1 then int 120.
        if (in.readByte() == 0) {
            imageWidth = null;
        } else {
            imageWidth = in.readInt();
        }
        if (in.readByte() == 0) {
            jumpType = null;
        } else {
            jumpType = in.readInt();
        }
        jumpUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(imgeUrl);
        // The presence byte lets a null Integer survive the round trip, because unboxing null into
        // writeInt would throw.
        if (imageWidth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(imageWidth);
        }
        if (jumpType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(jumpType);
        }
        dest.writeString(jumpUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract requires a public static CREATOR. createFromParcel delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<HomeMenuModel> CREATOR = new Creator<HomeMenuModel>() {
        @Override
        public HomeMenuModel createFromParcel(Parcel in) {
            return new HomeMenuModel(in);
        }

        @Override
        public HomeMenuModel[] newArray(int size) {
            return new HomeMenuModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgeUrl() {
        return imgeUrl;
    }

    public void setImgeUrl(String imgeUrl) {
        this.imgeUrl = imgeUrl;
    }

    public Integer getJumpType() {
        return jumpType;
    }

    public void setJumpType(Integer jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * 判断该菜单是否需要先选择班级
     */
    public static boolean needSelectClazz(String code) {
        // A switch on a String calls code.hashCode(), so a null code throws NullPointerException
        // instead of returning false. Matching is exact and case-sensitive: "classCircle" returns
        // true, while "ClassCircle" or "homeWork" return false.
        switch (code) {
            case BUTTON_CLASS_CIRCLE://班级圈
            case BUTTON_SCHOOL_STATUS://校园状态
            case BUTTON_CLASS_PHOTOS://班级相册
            case BUTTON_SCORE://成绩
            case BUTTON_SYLLABUS://课程表
            case BUTTON_LEADERSYLLABUS://课程表
                return true;
            default:
                return false;
        }
    }
}
