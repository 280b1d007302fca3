/*
 * Holds one channel message that Gson fills from the JSON keys named in the annotations, and
 * carries it between screens through a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order, because a Parcel carries no names. Each enum field travels as its ordinal,
 * with -1 standing for null.
 */
package com.evneren.gugu.common.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One channel message (a works message or a notice). Parcelable, so the exit detail screen can
 * show it before its own request returns.
 */
public class ChannelMessage implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private ChannelNotifyType type;
    @SerializedName("sp_type")
    private int sp_type;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("obj_type")
    private int obj_type;
    @SerializedName("image")
    private String image;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("time")
    private String time;
    @SerializedName("read_status")
    private ReadStatus readStatus;
    @SerializedName("is_vip")
    private int isVip;
    @SerializedName("identity_level")
    private int identityLevel;

    /**
     * The no-argument constructor is for Gson; every field keeps its default of null or 0 until
     * the JSON fills it.
     */
    public ChannelMessage() {
    }

    public String getId() {
        return id;
    }

    public ChannelNotifyType getType() {
        return type;
    }

    public int getSp_type() {
        return sp_type;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * 1 comic, 2 comic play, 3 movie.
     */
    public int getObj_type() {
        return obj_type;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public ReadStatus getReadStatus() {
        return readStatus;
    }

    /**
     * This is the only setter, so a screen can mark the message read on the device; a Parcel
     * written afterwards carries the new status.
     */
    public void setReadStatus(ReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    @Override
    public int describeContents() {
        // It returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The type is written as its ordinal so the reader can index values(); for example,
        // SystemAward is written as 3 and a null type as -1.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(sp_type);
        dest.writeString(targetId);
        dest.writeInt(obj_type);
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(time);
        // The read status uses the same scheme: Unread is 0, Read is 1 and null is -1.
        dest.writeInt(readStatus == null ? -1 : readStatus.ordinal());
        dest.writeInt(isVip);
        dest.writeInt(identityLevel);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ChannelMessage(Parcel in) {
        id = in.readString();
        int t = in.readInt();
        // A -1 turns back into null and any other value indexes values(), so the constant order of
        // the enum decides the mapping. A number out of range throws
        // ArrayIndexOutOfBoundsException.
        type = t == -1 ? null : ChannelNotifyType.values()[t];
        sp_type = in.readInt();
        targetId = in.readString();
        obj_type = in.readInt();
        image = in.readString();
        title = in.readString();
        content = in.readString();
        time = in.readString();
        int r = in.readInt();
        readStatus = r == -1 ? null : ReadStatus.values()[r];
        isVip = in.readInt();
        identityLevel = in.readInt();
    }

    /**
     * Readers rebuild the message through the protected constructor; newArray only makes an empty
     * array of nulls.
     */
    public static final Creator<ChannelMessage> CREATOR = new Creator<ChannelMessage>() {
        @Override
        public ChannelMessage createFromParcel(Parcel source) {
            return new ChannelMessage(source);
        }

        @Override
        public ChannelMessage[] newArray(int size) {
            return new ChannelMessage[size];
        }
    };
}
