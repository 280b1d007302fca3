/*
 * Describes one chosen image by its file and whether it is a GIF. The flag is either detected from
 * the file through FileTypeUtils or passed in by the caller. The parcel write and read sides must
 * list the fields in the same order.
 */
package com.evneren.gugu.module.post.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.evneren.lib.core.filetype.FileType;
import com.evneren.lib.core.filetype.FileTypeUtils;

import java.io.File;
import java.io.Serializable;

public class ImageInfo implements Serializable, Parcelable {
    public ImageInfo(){

    }
    /**
     * Detects the type from the file itself at construction, so the flag is fixed even if the file
     * changes later.
     */
    public ImageInfo(File imageFile) {
        this.imageFile = imageFile;
        FileType type = FileTypeUtils.getType(imageFile);
        isGif = type == FileType.GIF;
    }

    public ImageInfo(File imageFile, boolean isGif) {
        this.imageFile = imageFile;
        this.isGif = isGif;
    }

    private static final long serialVersionUID = -2894450381675362386L;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the file first, then the flag; the Parcel constructor reads them back in that
        // same order.
        dest.writeSerializable(this.imageFile);
        // The boolean travels as a byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.isGif ? (byte) 1 : (byte) 0);
    }

    protected ImageInfo(Parcel in) {
        this.imageFile = (File) in.readSerializable();
        this.isGif = in.readByte() != 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public File imageFile;
    public boolean isGif;
}
