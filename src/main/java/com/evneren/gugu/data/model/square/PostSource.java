/*
 * Gson model of a post's source: a type, a target id and target type, a message, a jump URL and an
 * icon. It implements Serializable, so it can sit inside Java-serialized posts, and Parcelable,
 * where writeToParcel and the Parcel constructor share one order: type, id, targetType, message,
 * url, icon.
 */
package com.evneren.gugu.data.model.square;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostSource implements Serializable, Parcelable {
    /**
     * Fixed so serialized bytes still deserialize after compatible edits to the class.
     */
    private static final long serialVersionUID = -7616326776537849259L;

    @SerializedName("type")
    public int type;
    /**
     * Filled from target_id, and url below from jump_url.
     */
    @SerializedName("target_id")
    public String id;
    @SerializedName("target_type")
    public int targetType;
    @SerializedName("message")
    public String message;
    @SerializedName("jump_url")
    public String url;
    @SerializedName("icon")
    public String icon;

    public PostSource() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeInt(this.targetType);
        dest.writeString(this.message);
        dest.writeString(this.url);
        dest.writeString(this.icon);
    }

    protected PostSource(Parcel in) {
        this.type = in.readInt();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.message = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<PostSource> CREATOR = new Parcelable.Creator<PostSource>() {
        @Override
        public PostSource createFromParcel(Parcel source) {
            return new PostSource(source);
        }

        @Override
        public PostSource[] newArray(int size) {
            return new PostSource[size];
        }
    };
}
