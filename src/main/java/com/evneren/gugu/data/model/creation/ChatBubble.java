/*
 * Describes a chat bubble image with edge paddings, size limits and a text colour, filled by Gson.
 * It can be passed between components either through Java serialization or as a Parcelable.
 * writeToParcel writes two strings and then six ints, and the Parcel constructor reads them back
 * in exactly that order, so both must change together.
 */
package com.evneren.gugu.data.model.creation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatBubble implements Serializable, Parcelable{
    private static final long serialVersionUID = -6331215033399008687L;

    @SerializedName("top")
    public int topEdgePadding;

    /**
     * When reading, Gson accepts either img or url for this field; when writing, it uses img.
     */
    @SerializedName(value = "img", alternate = {"url"})
    public String image;

    @SerializedName("bottom")
    public int bottomEdgePadding;

    @SerializedName("right")
    public int rightEdgePadding;

    @SerializedName("max_width")
    public int maxWidth;

    @SerializedName("max_height")
    public int maxHeight;

    @SerializedName("left")
    public int leftEdgePadding;

    /**
     * Likewise, Gson reads either bubble_text_color or text_color and writes bubble_text_color.
     */
    @SerializedName(value = "bubble_text_color", alternate = {"text_color"})
    public String textColor;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.textColor);
        // The parcel order is left, top, right, bottom, then maxHeight before maxWidth, which is
        // not the declaration order; the constructor mirrors this sequence.
        dest.writeInt(this.leftEdgePadding);
        dest.writeInt(this.topEdgePadding);
        dest.writeInt(this.rightEdgePadding);
        dest.writeInt(this.bottomEdgePadding);
        dest.writeInt(this.maxHeight);
        dest.writeInt(this.maxWidth);
    }

    public ChatBubble() {
    }

    protected ChatBubble(Parcel in) {
        this.image = in.readString();
        this.textColor = in.readString();
        this.leftEdgePadding = in.readInt();
        this.topEdgePadding = in.readInt();
        this.rightEdgePadding = in.readInt();
        this.bottomEdgePadding = in.readInt();
        this.maxHeight = in.readInt();
        this.maxWidth = in.readInt();
    }

    public static final Creator<ChatBubble> CREATOR = new Creator<ChatBubble>() {
        @Override
        public ChatBubble createFromParcel(Parcel source) {
            return new ChatBubble(source);
        }

        @Override
        public ChatBubble[] newArray(int size) {
            return new ChatBubble[size];
        }
    };
}
