/*
 * Carries three text values that Gson reads from JSON, and lets the object travel between Android
 * components as a Parcelable.
 */
package com.evneren.gugu.data.model.cooperation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class    ApplyUnread implements Parcelable {

    @SerializedName( "cooperation_apply_msg" )
    public String cooperationApplyMsg;

    @SerializedName( "club_apply_msg" )
    public String clubApplyMsg;

    @SerializedName( "channel_apply_msg" )
    public String channelApplyMsg;

    @Override
    public String toString() {
        return "ApplyUnread{" +
                "cooperationApplyMsg='" + cooperationApplyMsg + '\'' +
                ", clubApplyMsg='" + clubApplyMsg + '\'' +
                ", channelApplyMsg='" + channelApplyMsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cooperationApplyMsg);
        dest.writeString(this.clubApplyMsg);
        dest.writeString(this.channelApplyMsg);
    }

    public ApplyUnread() {
    }

    protected ApplyUnread(Parcel in) {
        this.cooperationApplyMsg = in.readString();
        this.clubApplyMsg = in.readString();
        this.channelApplyMsg = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ApplyUnread> CREATOR = new Parcelable.Creator<ApplyUnread>() {
        @Override
        public ApplyUnread createFromParcel(Parcel source) {
            return new ApplyUnread(source);
        }

        @Override
        public ApplyUnread[] newArray(int size) {
            return new ApplyUnread[size];
        }
    };
}
