/*
 * Holds one drama search result. Gson fills the annotated fields from JSON, and num comes from
 * "group_num". hasLine and hasTitleBar have no SerializedName, so Gson matches them only to keys
 * spelled like the field names. As a Parcelable, the object is written in writeToParcel and
 * rebuilt through CREATOR and the Parcel constructor, which must keep the same field order.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchComicPlaysEntity implements Parcelable {
    @SerializedName("drama_id")
    private String dramaId;
    @SerializedName("title")
    private String title;
    @SerializedName("title_image")
    private String titleImage;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickname;

    /**
     * The key is "group_num", not the "rs_num" that the author and club entities use.
     */
    @SerializedName("group_num")
    private int num;
    private boolean hasLine;
    private boolean hasTitleBar;

    public boolean isHasLine() {
        return hasLine;
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
    }

    public boolean isHasTitleBar() {
        return hasTitleBar;
    }

    public void setHasTitleBar(boolean hasTitleBar) {
        this.hasTitleBar = hasTitleBar;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public SearchComicPlaysEntity() {
    }

    public String getDramaId() {
        return dramaId;
    }

    public void setDramaId(String dramaId) {
        this.dramaId = dramaId;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is dramaId, title, titleImage, userId, nickname, num, then hasTitleBar as
        // one byte: 1 for true, 0 for false.
        dest.writeString(this.dramaId);
        dest.writeString(this.title);
        dest.writeString(this.titleImage);
        dest.writeString(this.userId);
        dest.writeString(this.nickname);
        dest.writeInt(this.num);
        dest.writeByte(this.hasTitleBar ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the write order. A new field must go at the same position in both methods,
     * or each later value is misread. Any nonzero byte reads as true.
     */
    protected SearchComicPlaysEntity(Parcel in) {
        this.dramaId = in.readString();
        this.title = in.readString();
        this.titleImage = in.readString();
        this.userId = in.readString();
        this.nickname = in.readString();
        this.num = in.readInt();
        this.hasTitleBar = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR by name when unparceling; newArray returns an array
     * of the given size with all slots null.
     */
    public static final Creator<SearchComicPlaysEntity> CREATOR = new Creator<SearchComicPlaysEntity>() {
        @Override
        public SearchComicPlaysEntity createFromParcel( Parcel source) {
            return new SearchComicPlaysEntity(source);
        }

        @Override
        public SearchComicPlaysEntity[] newArray(int size) {
            return new SearchComicPlaysEntity[size];
        }
    };
}
