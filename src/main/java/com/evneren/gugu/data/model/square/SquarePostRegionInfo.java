/*
 * Region attached to a post, built from JSON by Gson and copied as a Parcelable or by Java
 * serialization with its enclosing post. The Parcel order is type, id, title, hasFollow, img,
 * desc, which is not the declaration order, so the write method and the constructor must be edited
 * together.
 */
package com.evneren.gugu.data.model.square;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SquarePostRegionInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = 3610523293799794447L;
    @SerializedName("type")
    public int type;
    @SerializedName("region_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    /**
     * Accepts either title_img or title_image from JSON and writes title_img.
     */
    @SerializedName(value = "title_img", alternate = {"title_image"})
    public String img;
    @SerializedName("has_follow")
    public int hasFollow;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.hasFollow);
        dest.writeString(this.img);
        dest.writeString(this.desc);
    }

    /**
     * Only this constructor is declared, so the class has no no-argument constructor of its own.
     */
    protected SquarePostRegionInfo(Parcel in) {
        this.type = in.readInt();
        this.id = in.readString();
        this.title = in.readString();
        this.hasFollow = in.readInt();
        this.img = in.readString();
        this.desc = in.readString();
    }

    public static final Parcelable.Creator<SquarePostRegionInfo> CREATOR = new Parcelable.Creator<SquarePostRegionInfo>() {
        @Override
        public SquarePostRegionInfo createFromParcel(Parcel source) {
            return new SquarePostRegionInfo(source);
        }

        @Override
        public SquarePostRegionInfo[] newArray(int size) {
            return new SquarePostRegionInfo[size];
        }
    };
}
