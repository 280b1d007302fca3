/*
 * Holds one movie serial hit from a search response. Gson binds the annotated fields to JSON keys,
 * and callers set the hasLine and hasTitleBar flags. As a Parcelable, writeToParcel and the Parcel
 * constructor must walk the fields in the same order, and CREATOR uses that constructor to rebuild
 * instances.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchMovieSerialsEntity implements Parcelable {

    /**
     * rs_num maps to num and nickname maps to nickName, so the JSON keys and the Java names
     * differ.
     */
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("title")
    private String title;
    @SerializedName("title_image")
    private String titleImage;
    @SerializedName("rs_num")
    private int num;
    @SerializedName("nickname")
    private String nickName;

    /**
     * These flags are not bound to any SerializedName key; they stay false until a setter changes
     * them.
     */
    private boolean hasLine;
    private boolean hasTitleBar;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public SearchMovieSerialsEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.title);
        dest.writeString(this.titleImage);
        dest.writeInt(this.num);
        dest.writeString(this.nickName);
        dest.writeByte(this.hasTitleBar ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel: readInt comes fourth because num was the fourth value written, before
     * nickName. A nonzero final byte restores hasTitleBar as true.
     */
    protected SearchMovieSerialsEntity(Parcel in) {
        this.groupId = in.readString();
        this.title = in.readString();
        this.titleImage = in.readString();
        this.num = in.readInt();
        this.nickName = in.readString();
        this.hasTitleBar = in.readByte() != 0;
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<SearchMovieSerialsEntity> CREATOR = new Parcelable.Creator<SearchMovieSerialsEntity>() {
        @Override
        public SearchMovieSerialsEntity createFromParcel(Parcel source) {
            return new SearchMovieSerialsEntity(source);
        }

        @Override
        public SearchMovieSerialsEntity[] newArray(int size) {
            return new SearchMovieSerialsEntity[size];
        }
    };
}
