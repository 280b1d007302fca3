/*
 * Image reference with a url and pixel width and height. Gson fills it from JSON, and it can also
 * be passed between Android components as a Parcelable or Serializable; the setters let callers
 * build or adjust one by hand.
 */
package com.evneren.gugu.data.model.subscribed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImgObj implements Serializable, Parcelable {
    @SerializedName("height")
    public int height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;

    public ImgObj() {
    }

    /**
     * Reads height, url, width in the exact order writeToParcel writes them. Reordering either
     * side alone would hand the wrong values to each field.
     */
    protected ImgObj(Parcel in) {
        this.height = in.readInt();
        this.url = in.readString();
        this.width = in.readInt();
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeInt(this.width);
    }

    /**
     * Android's Parcelable contract looks up this static field by name to rebuild ImgObj instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ImgObj> CREATOR = new Parcelable.Creator<ImgObj>() {
        @Override
        public ImgObj createFromParcel(Parcel source) {
            return new ImgObj(source);
        }

        @Override
        public ImgObj[] newArray(int size) {
            return new ImgObj[size];
        }
    };
}
