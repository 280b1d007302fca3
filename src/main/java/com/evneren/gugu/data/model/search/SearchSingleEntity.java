/*
 * Holds one "single" hit from a search response. Gson fills the annotated fields, including an int
 * type code from single_type, and callers set two layout flags. As a Parcelable, writeToParcel and
 * the Parcel constructor keep one shared field order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchSingleEntity implements Parcelable {

    @SerializedName("single_id")
    private String singleId;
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
     * single_type is copied into type as an int code; this class does not interpret its values.
     */
    @SerializedName("single_type")
    private int type;

    /**
     * These flags have no SerializedName and are changed only by their setters.
     */
    private boolean hasTitleBar;
    private boolean hasLine;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSingleId() {
        return singleId;
    }

    public void setSingleId(String singleId) {
        this.singleId = singleId;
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

    public SearchSingleEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.singleId);
        dest.writeString(this.title);
        dest.writeString(this.titleImage);
        dest.writeString(this.userId);
        dest.writeString(this.nickname);
        dest.writeInt(this.num);
        dest.writeInt(this.type);
        dest.writeByte(this.hasTitleBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasLine ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in writeToParcel's order: the two readInt calls give num and then type. The last
     * two bytes give hasTitleBar and then hasLine, and each nonzero byte becomes true.
     */
    protected SearchSingleEntity(Parcel in) {
        this.singleId = in.readString();
        this.title = in.readString();
        this.titleImage = in.readString();
        this.userId = in.readString();
        this.nickname = in.readString();
        this.num = in.readInt();
        this.type = in.readInt();
        this.hasTitleBar = in.readByte() != 0;
        this.hasLine = in.readByte() != 0;
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * nulls of the given size for Android's array unparceling.
     */
    public static final Parcelable.Creator<SearchSingleEntity> CREATOR = new Parcelable.Creator<SearchSingleEntity>() {
        @Override
        public SearchSingleEntity createFromParcel(Parcel source) {
            return new SearchSingleEntity(source);
        }

        @Override
        public SearchSingleEntity[] newArray(int size) {
            return new SearchSingleEntity[size];
        }
    };
}
