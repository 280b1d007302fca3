/*
 * Holds one channel entry from search results, mapped from JSON by Gson and made Parcelable for
 * passing between Android components. writeToParcel writes five strings and then two ints, and the
 * Parcel constructor reads them back in that same order. Any new field must go in the same
 * position in both.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchChannel implements Parcelable {
    @SerializedName("channel_id")
    private String channelId;
    @SerializedName("title")
    private String title;
    @SerializedName("title_image")
    private String titleImage;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickName;
    /**
     * The JSON key is has_follow, while the field and its accessors use the subscribe name. The
     * raw int is stored unchanged.
     */
    @SerializedName("has_follow")
    private int hasSubscribe;
    /**
     * Unlike the other fields, this one is public, so code can read or set it without going
     * through the accessors.
     */
    @SerializedName("allow_apply")
    public int allowApply;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getHasSubscribe() {
        return hasSubscribe;
    }

    public void setHasSubscribe(int hasSubscribe) {
        this.hasSubscribe = hasSubscribe;
    }

    public int getAllowApply() {
        return allowApply;
    }

    public void setAllowApply(int allowApply) {
        this.allowApply = allowApply;
    }

    public SearchChannel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor below: channelId, title, titleImage, userId,
     * nickName, then hasSubscribe and allowApply.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(title);
        dest.writeString(titleImage);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeInt(hasSubscribe);
        dest.writeInt(allowApply);
    }

    /**
     * Mirrors writeToParcel. A mismatch in order or type would make every later field read the
     * wrong bytes.
     */
    protected SearchChannel(Parcel in) {
        channelId = in.readString();
        title = in.readString();
        titleImage = in.readString();
        userId = in.readString();
        nickName = in.readString();
        hasSubscribe = in.readInt();
        allowApply = in.readInt();
    }

    public static final Creator<SearchChannel> CREATOR = new Creator<SearchChannel>() {
        @Override
        public SearchChannel createFromParcel(Parcel in) {
            return new SearchChannel(in);
        }

        @Override
        public SearchChannel[] newArray(int size) {
            return new SearchChannel[size];
        }
    };
}
