/*
 * Video data attached to a post, with an image URL, maximum height and width, a video URL, a
 * length and two integer flags. Gson fills it from JSON, and it travels as a Parcelable or inside
 * a Java-serialized post; here the Parcel order matches the declaration order, and the write
 * method and the constructor must keep matching.
 */
package com.evneren.gugu.data.model.square;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SquarePostVideoInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 8013873184367997850L;

    /**
     * Filled from the JSON key url; the video address comes from video_url instead.
     */
    @SerializedName("url")
    public String imageUrl;
    /**
     * height and width come from max_height and max_width.
     */
    @SerializedName("max_height")
    public int height;
    @SerializedName("max_width")
    public int width;
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("length")
    public int length;
    @SerializedName("is_show")
    public int isShow;
    @SerializedName("is_play")
    public int isPlay;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.length);
        dest.writeInt(this.isShow);
        dest.writeInt(this.isPlay);
    }

    /**
     * Public no-argument constructor for Gson and direct creation; CREATOR uses the protected
     * Parcel constructor instead.
     */
    public SquarePostVideoInfo() {
    }

    protected SquarePostVideoInfo(Parcel in) {
        this.imageUrl = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.videoUrl = in.readString();
        this.length = in.readInt();
        this.isShow = in.readInt();
        this.isPlay = in.readInt();
    }

    public static final Parcelable.Creator<SquarePostVideoInfo> CREATOR = new Parcelable.Creator<SquarePostVideoInfo>() {
        @Override
        public SquarePostVideoInfo createFromParcel(Parcel source) {
            return new SquarePostVideoInfo(source);
        }

        @Override
        public SquarePostVideoInfo[] newArray(int size) {
            return new SquarePostVideoInfo[size];
        }
    };
}
