/*
 * A notice attachment that can be passed in Intents and Bundles through Parcelable. The parcel
 * constructor must read fields in the order writeToParcel writes them (name, path, then size), and
 * changing only one side corrupts the data.
 */
package com.lorbera.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知附件
 */
public class NoticeFileModel implements Parcelable {
    private String file_name;
    private String file_path;
    private long file_size;

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public long getFile_size() {
        return file_size;
    }

    /**
     * The public no-arg constructor lets a parser create an empty instance and fill its fields.
     */
    public NoticeFileModel() {
    }

    protected NoticeFileModel(Parcel in) {
        file_name = in.readString();
        file_path = in.readString();
        file_size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file_name);
        dest.writeString(file_path);
        dest.writeLong(file_size);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    public static final Creator<NoticeFileModel> CREATOR = new Creator<NoticeFileModel>() {
        @Override
        public NoticeFileModel createFromParcel(Parcel in) {
            return new NoticeFileModel(in);
        }

        @Override
        public NoticeFileModel[] newArray(int size) {
            return new NoticeFileModel[size];
        }
    };
}
