package com.evneren.gugu.data.model.subscribed;

import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class ImgObj {
    public static final Parcelable.Creator<T> CREATOR = null;
    @SerializedName("height")
    public int height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;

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
}
