/*
 * Describes one local image (file, cover file, MIME type, size, dimensions and display name) that
 * can be passed between Android components as a Parcelable or written with Java serialization.
 * Identity rests on imageFile alone, so equals and hashCode ignore every other field.
 */
package com.evneren.gugu.data.model.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

public class LocalImageInfo implements Parcelable, Serializable{
    /**
     * Keeping this value fixed lets Java-serialized copies be read back as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -6614845007001004523L;

    public int    localImageId;
    public File   imageFile;
    public File   coverImageFile;
    public String mimeType;
    public long   size;
    public int    width;
    public int    height;
    public String displayName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalImageInfo that = (LocalImageInfo) o;

        return imageFile != null ? imageFile.equals(that.imageFile) : that.imageFile == null;
    }

    @Override
    public int hashCode() {
        return imageFile != null ? imageFile.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LocalImageInfo{" +
                "localImageId=" + localImageId +
                ", imageFile=" + imageFile +
                ", coverImageFile=" + coverImageFile +
                ", mimeType='" + mimeType + '\'' +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    public LocalImageInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; the two File fields go through
     * writeSerializable because File is Serializable, not Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.localImageId);
        dest.writeSerializable(this.imageFile);
        dest.writeSerializable(this.coverImageFile);
        dest.writeString(this.mimeType);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.displayName);
    }

    /**
     * Reads values in the same order writeToParcel wrote them; reordering only one side would put
     * the wrong data into every later field.
     */
    protected LocalImageInfo(Parcel in) {
        this.localImageId = in.readInt();
        this.imageFile = (File) in.readSerializable();
        this.coverImageFile = (File) in.readSerializable();
        this.mimeType = in.readString();
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.displayName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<LocalImageInfo> CREATOR = new Creator<LocalImageInfo>() {
        @Override
        public LocalImageInfo createFromParcel(Parcel source) {
            return new LocalImageInfo(source);
        }

        @Override
        public LocalImageInfo[] newArray(int size) {
            return new LocalImageInfo[size];
        }
    };
}
