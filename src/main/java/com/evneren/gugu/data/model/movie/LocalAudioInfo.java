/*
 * Describes one audio clip, held as a local file or a remote path. It can move between Android
 * components as a Parcel, or be stored with Java serialization. Equality and hashing use only
 * audioFile, audioQiniuPath and name, so two objects with different ids or durations still count
 * as equal. The Parcel form carries six fields in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package com.evneren.gugu.data.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

public class LocalAudioInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = -3984440258639456579L;
    public int localAudioId;
    public File audioFile;
    public String audioQiniuPath;
    public String mimeType;
    public int duration;
    public long size;
    public String name;

    public boolean isPlay;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalAudioInfo that = (LocalAudioInfo) o;

        if (audioFile != null ? !audioFile.equals(that.audioFile) : that.audioFile != null) return false;
        if (audioQiniuPath != null ? !audioQiniuPath.equals(that.audioQiniuPath) : that.audioQiniuPath != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    /**
     * Combines the same three fields as equals, using the usual 31 multiplier, so equal objects
     * hash alike; changing one of the two methods without the other breaks HashMap and HashSet
     * lookups.
     */
    @Override
    public int hashCode() {
        int result = audioFile != null ? audioFile.hashCode() : 0;
        result = 31 * result + (audioQiniuPath != null ? audioQiniuPath.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocalAudioInfo{" +
                "localAudioId=" + localAudioId +
                ", audioFile=" + audioFile +
                ", audioQiniuPath='" + audioQiniuPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", name=" + name +
                '}';
    }

    public LocalAudioInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. audioFile and isPlay are not in
     * the parcel, so they come back as null and false.
     */
    protected LocalAudioInfo(Parcel in) {
        localAudioId = in.readInt();
        audioQiniuPath = in.readString();
        mimeType = in.readString();
        duration = in.readInt();
        size = in.readLong();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.localAudioId);
        dest.writeString(this.audioQiniuPath);
        dest.writeString(this.mimeType);
        dest.writeInt(this.duration);
        dest.writeLong(this.size);
        dest.writeString(this.name);
    }

    /**
     * Android uses this factory to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<LocalAudioInfo> CREATOR = new Creator<LocalAudioInfo>() {
        @Override
        public LocalAudioInfo createFromParcel(Parcel source) {
            return new LocalAudioInfo(source);
        }

        @Override
        public LocalAudioInfo[] newArray(int size) {
            return new LocalAudioInfo[size];
        }
    };
}
