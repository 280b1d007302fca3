/*
 * Describes one member with a reward value and type, filled by Gson from JSON and carried between
 * Android components as a Parcelable. The same type is used in both ListChannelRewardMember and
 * ChannelLastRewardLog. Only rewardType and rewardValue have setters, so they are the fields
 * callers adjust after loading.
 */
package com.evneren.gugu.data.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelRewardMember implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("reward_value")
    public int rewardValue;
    @SerializedName("reward_type")
    public int rewardType;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("identity_level")
    public int identityLevel;

    public String getId() {
        return id;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public int getRewardValue() {
        return rewardValue;
    }

    /**
     * Both setters change only this object; if a changed member is then parceled, the new values
     * are the ones written.
     */
    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    public ChannelRewardMember() {
    }

    /**
     * Reads id, rewardValue, rewardType, avatar, nickname and identityLevel in exactly the order
     * writeToParcel wrote them. Swapping the two int reads would silently swap value and type,
     * because both are plain ints.
     */
    protected ChannelRewardMember(Parcel in) {
        this.id = in.readString();
        this.rewardValue = in.readInt();
        this.rewardType = in.readInt();
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.identityLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.rewardValue);
        dest.writeInt(this.rewardType);
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeInt(this.identityLevel);
    }

    public static final Parcelable.Creator<ChannelRewardMember> CREATOR = new Parcelable.Creator<ChannelRewardMember>() {
        @Override
        public ChannelRewardMember createFromParcel(Parcel source) {
            return new ChannelRewardMember(source);
        }

        @Override
        public ChannelRewardMember[] newArray(int size) {
            return new ChannelRewardMember[size];
        }
    };
}
