/*
 * Pairs a left and a right ChatBubble with a style's id, name, preview image, default flag and
 * price data, all filled by Gson from JSON. It moves between components as a Parcelable. The
 * bubbles inside it are embedded through Java serialization rather than through their own
 * Parcelable form.
 */
package com.evneren.gugu.data.model.creation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatStyle implements Serializable, Parcelable{
    private static final long serialVersionUID = -7449464834308224753L;

    @SerializedName("style_id")
    public String id;

    @SerializedName("left_bubble")
    public ChatBubble leftBubble;

    @SerializedName("right_bubble")
    public ChatBubble rightBubble;

    @SerializedName("name")
    public String name;

    @SerializedName("title_img")
    public String image;

    /**
     * is_default and has_buy are kept as the raw ints from JSON, and this class does no boolean
     * conversion on them.
     */
    @SerializedName("is_default")
    public int isDefaultInt;

    @SerializedName("has_buy")
    public int hasBuyInt;

    @SerializedName("price_type")
    public int priceType;

    /**
     * The JSON key price maps to priceCount, kept separate from priceType.
     */
    @SerializedName("price")
    public int priceCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeSerializable runs each ChatBubble through Java serialization, which depends on
        // ChatBubble's serialVersionUID. The constructor casts readSerializable back to ChatBubble
        // in the same two slots.
        dest.writeSerializable(this.leftBubble);
        dest.writeSerializable(this.rightBubble);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.priceType);
        dest.writeInt(this.priceCount);
        dest.writeInt(this.isDefaultInt);
        dest.writeInt(this.hasBuyInt);
    }

    public ChatStyle() {
    }

    protected ChatStyle(Parcel in) {
        this.id = in.readString();
        this.leftBubble = (ChatBubble) in.readSerializable();
        this.rightBubble = (ChatBubble) in.readSerializable();
        this.name = in.readString();
        this.image = in.readString();
        this.priceType = in.readInt();
        this.priceCount = in.readInt();
        this.isDefaultInt = in.readInt();
        this.hasBuyInt = in.readInt();
    }

    public static final Creator<ChatStyle> CREATOR = new Creator<ChatStyle>() {
        @Override
        public ChatStyle createFromParcel(Parcel source) {
            return new ChatStyle(source);
        }

        @Override
        public ChatStyle[] newArray(int size) {
            return new ChatStyle[size];
        }
    };
}
