/*
 * Holds one tag category that Gson reads from type_id, type_flag, type_name, type_img and
 * label_name. It is Parcelable so it can travel inside Android Bundles and Intents. writeToParcel
 * and the Parcel constructor are a pair and must handle the five fields in the same order.
 */
package com.evneren.gugu.data.model.square.expansion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalityTagType implements Parcelable {
    @SerializedName("type_id")
    public String id;

    /**
     * 标签类型标记
     */
    @SerializedName("type_flag")
    public String flag;
    @SerializedName("type_name")
    public String title;
    @SerializedName("type_img")
    public String iconUrl;
    @SerializedName("label_name")
    public List<String> tags;

    /**
     * Public no-arg constructor, so Gson and callers can create an empty instance outside the
     * parcel path.
     */
    public PersonalityTagType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.flag);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
        // writeStringList pairs with createStringArrayList below, so a null tags list reads back
        // as null rather than as an empty list.
        dest.writeStringList(this.tags);
    }

    protected PersonalityTagType(Parcel in) {
        this.id = in.readString();
        this.flag = in.readString();
        this.title = in.readString();
        this.iconUrl = in.readString();
        this.tags = in.createStringArrayList();
    }

    public static final Parcelable.Creator<PersonalityTagType> CREATOR = new Parcelable.Creator<PersonalityTagType>() {
        @Override
        public PersonalityTagType createFromParcel(Parcel source) {
            return new PersonalityTagType(source);
        }

        @Override
        public PersonalityTagType[] newArray(int size) {
            return new PersonalityTagType[size];
        }
    };
}
