/*
 * Width and height of an image as a Parcelable pair. The fields are public and can be changed
 * after construction.
 */
package com.evneren.lib.core.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSize implements Parcelable {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        // Java evaluates arguments left to right, so the first int read becomes the width, which
        // matches the write order in writeToParcel. Swapping the writes would swap the sides.
        @Override public ImageSize createFromParcel(Parcel source) { return new ImageSize(source.readInt(), source.readInt()); }
        @Override public ImageSize[] newArray(int size) { return new ImageSize[size]; }
    };
}
