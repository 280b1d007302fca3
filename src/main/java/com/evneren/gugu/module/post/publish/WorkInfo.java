/*
 * A work attached to a post. Gson maps it from JSON through the SerializedName keys, and Parcel
 * carries it between components. The type field takes one of the TYPE_ codes that WorkAdapterItem
 * uses to choose its cell layout.
 */
package com.evneren.gugu.module.post.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = -5541789986583387954L;

    /**
     * Type codes that WorkAdapterItem compares against; only TYPE_MOVIE and TYPE_COMIC get their
     * own layout branch.
     */
    public static final int TYPE_MOVIE = 21;
    public static final int TYPE_COMIC = 3;
    public static final int TYPE_DRAMA = 13;

    /**
     * Has no SerializedName, so Gson matches it to the JSON key "type".
     */
    public int type;

    @SerializedName("obj_id")
    public String id;

    @SerializedName("obj_img")
    public String image;

    @SerializedName("obj_title")
    public String title;

    @SerializedName("obj_owner")
    public String authorName;

    /**
     * Kept as the raw int from "is_purchase" rather than a boolean.
     */
    @SerializedName("is_purchase")
    public int isPurchase;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six fields written in a fixed order that the Parcel constructor must read back
        // identically; reordering either side scrambles the fields.
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.authorName);
        dest.writeInt(this.isPurchase);
    }

    /**
     * Gson uses a no-argument constructor when one exists, leaving absent JSON keys at their Java
     * defaults.
     */
    public WorkInfo() {
    }

    protected WorkInfo(Parcel in) {
        this.type = in.readInt();
        this.id = in.readString();
        this.image = in.readString();
        this.title = in.readString();
        this.authorName = in.readString();
        this.isPurchase = in.readInt();
    }

    public static final Parcelable.Creator<WorkInfo> CREATOR = new Parcelable.Creator<WorkInfo>() {
        @Override
        public WorkInfo createFromParcel(Parcel source) {
            return new WorkInfo(source);
        }

        @Override
        public WorkInfo[] newArray(int size) {
            return new WorkInfo[size];
        }
    };
}
