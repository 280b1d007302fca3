/*
 * Holds one comic-plays serial hit from a search response. Gson fills the annotated fields from
 * JSON keys such as group_id and rs_num, while hasLine and hasTitleBar are layout flags set
 * through their setters. Instances travel between Android components as a Parcelable:
 * writeToParcel writes the fields in a fixed order, the Parcel constructor reads them back in that
 * same order, and CREATOR calls that constructor.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchComicPlaysSerialsEntity implements Parcelable {

    /**
     * Each SerializedName binds a JSON key to its field; rs_num lands in num, so the Java name
     * differs from the key.
     */
    @SerializedName("group_id")
    private String groupId;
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
    @SerializedName("rs_num")
    private int num;

    /**
     * These two flags have no SerializedName and are set only through the setters below.
     */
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Leaves every field null, zero or false until Gson or the setters fill it.
     */
    public SearchComicPlaysSerialsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.dramaId);
        dest.writeString(this.title);
        dest.writeString(this.titleImage);
        dest.writeString(this.userId);
        dest.writeString(this.nickname);
        dest.writeInt(this.num);
        // The boolean is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.hasTitleBar ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any nonzero byte is read back as true, so a
     * written 1 restores hasTitleBar as true.
     */
    protected SearchComicPlaysSerialsEntity(Parcel in) {
        this.groupId = in.readString();
        this.dramaId = in.readString();
        this.title = in.readString();
        this.titleImage = in.readString();
        this.userId = in.readString();
        this.nickname = in.readString();
        this.num = in.readInt();
        this.hasTitleBar = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when rebuilding objects from a Parcel;
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Parcelable.Creator<SearchComicPlaysSerialsEntity> CREATOR = new Parcelable.Creator<SearchComicPlaysSerialsEntity>() {
        @Override
        public SearchComicPlaysSerialsEntity createFromParcel(Parcel source) {
            return new SearchComicPlaysSerialsEntity(source);
        }

        @Override
        public SearchComicPlaysSerialsEntity[] newArray(int size) {
            return new SearchComicPlaysSerialsEntity[size];
        }
    };
}
