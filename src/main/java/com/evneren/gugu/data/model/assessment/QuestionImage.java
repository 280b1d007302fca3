/*
 * Describes one image of a question by a url string and a float width and height, filled by Gson
 * and parceled field by field.
 */
package com.evneren.gugu.data.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class QuestionImage implements Parcelable {
    @SerializedName("height")
    public float height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public float width;

    /**
     * An image can be shown when it has a url and a size.
     */
    public boolean valid() {
        // TextUtils.isEmpty treats null and "" alike, and a size of 0 or NaN fails the
        // comparisons; for example, width 300 with height 0 gives false.
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }

    public QuestionImage() {
    }

    protected QuestionImage(Parcel in) {
        height = in.readFloat();
        url = in.readString();
        width = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes height, url, width; the Parcel constructor reads them back in that same order.
        dest.writeFloat(height);
        dest.writeString(url);
        dest.writeFloat(width);
    }

    public static final Creator<QuestionImage> CREATOR = new Creator<QuestionImage>() {
        @Override public QuestionImage createFromParcel(Parcel source) { return new QuestionImage(source); }
        @Override public QuestionImage[] newArray(int size) { return new QuestionImage[size]; }
    };
}
