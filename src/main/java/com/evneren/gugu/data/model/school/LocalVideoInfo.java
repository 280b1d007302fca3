/*
 * Describes a video file on the device together with its cover image file, the path strings kept
 * beside each file, and media metadata. It is passed between Android components as a Parcelable,
 * and also implements Serializable with a fixed serialVersionUID. writeToParcel and the protected
 * Parcel constructor must keep the same field order. The two File fields travel as serialized
 * objects, while everything else uses primitive or string writers.
 */
package com.evneren.gugu.data.model.school;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

public class LocalVideoInfo implements Parcelable, Serializable{

    private static final long serialVersionUID = 2192449492616042063L;

    public int localVideoId;
    public File videoFile;
    public String videoQiniuPath;
    public File coverImageFile;
    public String coverImageQiniuPath;
    public String mimeType;
    // 时长，单位毫秒
    public int duration;
    // 文件大小，单位：byte
    public long size;
    // 角度
    public int rotation;
    // 视频宽，单位：px
    public int width;
    // 视频高，单位：px
    public int height;

    /**
     * Written and read last in the parcel, after height.
     */
    public String name;

    public static final Creator<LocalVideoInfo> CREATOR = new Creator<LocalVideoInfo>() {
        @Override public LocalVideoInfo createFromParcel(Parcel in) {
            return new LocalVideoInfo(in);
        }

        @Override public LocalVideoInfo[] newArray(int size) {
            return new LocalVideoInfo[size];
        }
    };

    /**
     * Prints every field except name. The File fields appear through File.toString, which gives
     * their path.
     */
    @Override public String toString() {
        return "LocalVideoInfo{" +
                "localVideoId=" + localVideoId +
                ", videoFile=" + videoFile +
                ", videoQiniuPath='" + videoQiniuPath + '\'' +
                ", coverImageFile=" + coverImageFile +
                ", coverImageQiniuPath='" + coverImageQiniuPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", rotation=" + rotation +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public LocalVideoInfo() {
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Parcel has no File writer, so both File fields go through writeSerializable. This works
     * because java.io.File is Serializable, and a null File is written as null.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.localVideoId);
        dest.writeSerializable(this.videoFile);
        dest.writeString(this.videoQiniuPath);
        dest.writeSerializable(this.coverImageFile);
        dest.writeString(this.coverImageQiniuPath);
        dest.writeString(this.mimeType);
        // duration is an int of milliseconds, so it tops out at 2147483647 ms, about 596 hours.
        dest.writeInt(this.duration);
        dest.writeLong(this.size);
        dest.writeInt(this.rotation);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.name);
    }

    /**
     * Reads in write order. readSerializable returns Object, so each File needs a cast, and a File
     * written as null reads back as null.
     */
    protected LocalVideoInfo(Parcel in) {
        this.localVideoId = in.readInt();
        this.videoFile = (File) in.readSerializable();
        this.videoQiniuPath = in.readString();
        this.coverImageFile = (File) in.readSerializable();
        this.coverImageQiniuPath = in.readString();
        this.mimeType = in.readString();
        this.duration = in.readInt();
        this.size = in.readLong();
        this.rotation = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.name = in.readString();
    }

}
