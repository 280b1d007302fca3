/*
 * Gson fills the card, clone copies it, and the Parcel constructor and writeToParcel turn it into
 * a Parcel and back. Both parcel methods follow the same sequence: eight strings with sex as the
 * one int in third place, then style and old_style as serialized objects.
 */
package com.evneren.gugu.data.model.character;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A character card. It travels in bundles as a Parcelable; its styles go along as Serializable.
 */
public class RoleCardInfo implements Parcelable, Cloneable {
    @SerializedName("character_id")
    public String characterId;
    @SerializedName("name")
    public String name;
    @SerializedName("sex")
    public int sex;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("constellation")
    public String constellation;
    @SerializedName("desc")
    public String desc;
    @SerializedName("tags")
    public String tags;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("style_id")
    public String styleId;
    @SerializedName("style")
    public CardStyleInfo style;
    @SerializedName("old_style")
    public CardStyleInfo old_style;

    public RoleCardInfo() {
    }

    protected RoleCardInfo(Parcel in) {
        characterId = in.readString();
        name = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        constellation = in.readString();
        desc = in.readString();
        tags = in.readString();
        imageUrl = in.readString();
        styleId = in.readString();
        // readSerializable returns null when null was written, so a card without a style comes
        // back with a null style. The cast relies on writeToParcel having stored a CardStyleInfo
        // at this position.
        style = (CardStyleInfo) in.readSerializable();
        old_style = (CardStyleInfo) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(characterId);
        dest.writeString(name);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeString(constellation);
        dest.writeString(desc);
        dest.writeString(tags);
        dest.writeString(imageUrl);
        dest.writeString(styleId);
        // writeSerializable runs Java serialization over each whole style, including its
        // ActiveInfo, in two separate calls. After unparceling, style and old_style are therefore
        // distinct new objects, even if they were the same object before.
        dest.writeSerializable(style);
        dest.writeSerializable(old_style);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A shallow copy: the copy shares the style objects with this card.
     */
    @Override
    public RoleCardInfo clone() {
        try {
            // Object.clone copies every field value. The catch cannot run while the class
            // implements Cloneable, so it is rethrown as an AssertionError rather than exposed to
            // callers as a checked exception.
            return (RoleCardInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static final Creator<RoleCardInfo> CREATOR = new Creator<RoleCardInfo>() {
        @Override
        public RoleCardInfo createFromParcel(Parcel source) {
            return new RoleCardInfo(source);
        }

        @Override
        public RoleCardInfo[] newArray(int size) {
            return new RoleCardInfo[size];
        }
    };
}
