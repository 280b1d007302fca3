/*
 * Carries one selectable work (type, id, image, title, owner, counts and flags) between Android
 * components as a Parcelable. Gson maps JSON keys onto fields by name, except that the
 * SerializedName annotation binds is_purchase to isPurchase. writeToParcel and the Parcel
 * constructor copy the fields in one fixed order.
 */
package com.evneren.gugu.data.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SelectArt implements Parcelable {

    /**
     * Known values of obj_type. This class does not reject other values.
     */
    public static final int TYPE_COMIC = 3;
    public static final int TYPE_DRAMA = 13;
    public static final int TYPE_MOVIE = 21;

    public int obj_type;
    public String obj_type_name;
    public String obj_id;
    public String obj_img;
    public String obj_title;
    public String obj_owner;
    public String obj_created;
    public int disable; //是否删除或者下架 0=正常，1=删除
    public long obj_content_num;//数量，对应obj_type
    public int obj_likes; //喜欢数量
    @SerializedName("is_purchase") public int isPurchase; //是否购买过 0=未购买，1=购买过

    /**
     * An empty instance: numeric fields start at 0 and strings at null.
     */
    public SelectArt() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly. A new field
        // must go at the same position in both, or every later read shifts onto the wrong value.
        dest.writeInt(this.obj_type);
        dest.writeString(this.obj_type_name);
        dest.writeString(this.obj_id);
        dest.writeString(this.obj_img);
        dest.writeString(this.obj_title);
        dest.writeString(this.obj_owner);
        dest.writeString(this.obj_created);
        dest.writeInt(this.disable);
        dest.writeLong(this.obj_content_num);
        dest.writeInt(this.obj_likes);
        dest.writeInt(this.isPurchase);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them. Any string written as null
     * is read back as null.
     */
    protected SelectArt(Parcel in) {
        this.obj_type = in.readInt();
        this.obj_type_name = in.readString();
        this.obj_id = in.readString();
        this.obj_img = in.readString();
        this.obj_title = in.readString();
        this.obj_owner = in.readString();
        this.obj_created = in.readString();
        this.disable = in.readInt();
        this.obj_content_num = in.readLong();
        this.obj_likes = in.readInt();
        this.isPurchase = in.readInt();
    }

    /**
     * The Parcelable contract requires this creator so the framework can rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SelectArt> CREATOR = new Parcelable.Creator<SelectArt>() {
        @Override
        public SelectArt createFromParcel(Parcel source) {
            return new SelectArt(source);
        }

        @Override
        public SelectArt[] newArray(int size) {
            return new SelectArt[size];
        }
    };
}
