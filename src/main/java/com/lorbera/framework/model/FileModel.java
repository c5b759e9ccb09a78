/*
 * A file entry filled from JSON and passed between screens as a Parcelable, with a local selected
 * flag that is parceled along with the server fields. The Parcel constructor reads the nine fields
 * in exactly the order writeToParcel writes them, so adding or moving a field means changing both
 * methods together.
 */
package com.lorbera.framework.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的文件（云盘）中的文件，在Intent中以Parcelable传递
 */
public class FileModel implements Parcelable {
    private String spaceId;
    private String name;
    private String filePath; // 文件地址
    private String type; // 1图片 2文档 3视频 4音频 5其他
    private String size; // 显示用的大小文字
    /**
     * A nullable Long, parceled with writeValue/readValue so that null survives the trip, which
     * writeLong could not carry.
     */
    private Long size_b; // 字节数
    private String updateDate;
    private String activeTime;
    private boolean selected; // 本地选中状态

    public String getSpaceId() {
        return spaceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public Long getSize_b() {
        return size_b;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Needed because declaring the Parcel constructor removes the default no-argument one.
     */
    public FileModel() {
    }

    protected FileModel(Parcel in) {
        spaceId = in.readString();
        name = in.readString();
        filePath = in.readString();
        type = in.readString();
        size = in.readString();
        // Pairs with writeValue of size_b: it returns null if null was written, otherwise the
        // boxed Long.
        size_b = (Long) in.readValue(Long.class.getClassLoader());
        updateDate = in.readString();
        activeTime = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(spaceId);
        dest.writeString(name);
        dest.writeString(filePath);
        dest.writeString(type);
        dest.writeString(size);
        dest.writeValue(size_b);
        dest.writeString(updateDate);
        dest.writeString(activeTime);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
