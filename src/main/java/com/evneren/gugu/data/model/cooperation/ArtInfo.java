/*
 * A work summary that Gson fills from obj_* JSON keys and that is passed between Android
 * components as a Parcelable, carrying a nested UpdateRate with it. The write order in
 * writeToParcel and the read order in the Parcel constructor must stay the same, field for field.
 */
package com.evneren.gugu.data.model.cooperation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtInfo implements Parcelable {

    /**
     * These constants are the values of type that mark the two work kinds. type can also hold
     * other numbers the server sends.
     */
    public final static int TYPE_COMIC = 3;//漫画
    public final static int TYPE_DRAMA = 13;//漫剧

    @SerializedName(value = "obj_id")
    public String id;//作品id

    @SerializedName(value = "obj_type")
    public int type;//作品类型
    @SerializedName(value = "obj_type_name")
    public String typeName;//作品类型名称

    @SerializedName(value = "obj_img")
    public String cover;//作品封面

    @SerializedName(value = "obj_title")
    public String title;//作品标题

    @SerializedName(value = "tags")
    public List<String> tags;//作品标签

    @SerializedName(value = "update_rate_obj")
    public UpdateRate updateRate;//作品更新状态

    @SerializedName(value = "obj_content_num")
    public int count;//作品单位数量

    @SerializedName(value = "obj_count")
    public int playsCount;//作品被观看次数

    @SerializedName(value = "obj_likes")
    public int likes;//作品被收藏数

    @SerializedName(value = "has_cooperation")
    public int hasCooperation;//作品是否合作过

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // There are eleven values in a fixed order, and the Parcel constructor reads them back in
        // exactly this order. Adding a field means adding it at the same position on both sides.
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.cover);
        dest.writeString(this.title);
        dest.writeStringList(this.tags);
        // writeParcelable accepts null, so a missing updateRate round-trips as null through
        // readParcelable.
        dest.writeParcelable(this.updateRate, flags);
        dest.writeInt(this.count);
        dest.writeInt(this.playsCount);
        dest.writeInt(this.likes);
        dest.writeInt(this.hasCooperation);
    }

    public ArtInfo() { }

    protected ArtInfo(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.typeName = in.readString();
        this.cover = in.readString();
        this.title = in.readString();
        // createStringArrayList mirrors writeStringList, so a null tags list comes back as null
        // rather than as an empty list.
        this.tags = in.createStringArrayList();
        // UpdateRate's class loader is passed so the framework can find UpdateRate's CREATOR when
        // it rebuilds the nested object.
        this.updateRate = in.readParcelable(UpdateRate.class.getClassLoader());
        this.count = in.readInt();
        this.playsCount = in.readInt();
        this.likes = in.readInt();
        this.hasCooperation = in.readInt();
    }

    public static final Creator<ArtInfo> CREATOR = new Creator<ArtInfo>() {
        @Override public ArtInfo createFromParcel(Parcel source) { return new ArtInfo(source); }

        @Override public ArtInfo[] newArray(int size) { return new ArtInfo[size]; }
    };
}
