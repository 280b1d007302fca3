/*
 * Holds one author search result. Gson fills the annotated fields from their JSON keys. hasLine
 * and hasTitleBar have no SerializedName, so Gson matches them only to keys spelled like the field
 * names. As a Parcelable, the object is flattened in writeToParcel and rebuilt through CREATOR and
 * the Parcel constructor. Those two must handle the same fields in the same order.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class SearchAuthorEntity implements Parcelable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("work_num")
    private int workNum;
    @SerializedName("fans_num")
    private int fansNum;
    @SerializedName("has_follow")
    private int hasFollow;

    /**
     * The JSON key here is "userLevel", camel case unlike the other keys. The value goes into a
     * Parcel through writeSerializable, so UserLevel must be Serializable.
     */
    @SerializedName("userLevel")
    private UserLevel userLevel;
    @SerializedName("is_vip")
    private int isVip;
    @SerializedName("rs_num")
    private int num;//项目个数（综合查询返回）
    /**
     * These two booleans travel in the Parcel, so they survive being passed between components.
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getHasFollow() {
        return hasFollow;
    }

    public void setHasFollow(int hasFollow) {
        this.hasFollow = hasFollow;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    /**
     * The public no-arg constructor lets Gson and callers create an empty instance.
     */
    public SearchAuthorEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is userId, nickName, avatar, workNum, fansNum, hasFollow, userLevel, isVip,
        // num, then hasTitleBar and hasLine, each as one byte: 1 for true, 0 for false.
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeInt(this.workNum);
        dest.writeInt(this.fansNum);
        dest.writeInt(this.hasFollow);
        dest.writeSerializable(this.userLevel);
        dest.writeInt(this.isVip);
        dest.writeInt(this.num);
        dest.writeByte(this.hasTitleBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasLine ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the write order. A new field must go at the same position in both methods,
     * or each later value is read from the wrong place. Any nonzero byte reads as true.
     */
    protected SearchAuthorEntity(Parcel in) {
        this.userId = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.workNum = in.readInt();
        this.fansNum = in.readInt();
        this.hasFollow = in.readInt();
        this.userLevel = (UserLevel) in.readSerializable();
        this.isVip = in.readInt();
        this.num = in.readInt();
        this.hasTitleBar = in.readByte() != 0;
        this.hasLine = in.readByte() != 0;
    }

    /**
     * Android finds this public static CREATOR by name when unparceling; newArray returns an array
     * of the given size with all slots null.
     */
    public static final Creator<SearchAuthorEntity> CREATOR = new Creator<SearchAuthorEntity>() {
        @Override
        public SearchAuthorEntity createFromParcel( Parcel source) {
            return new SearchAuthorEntity(source);
        }

        @Override
        public SearchAuthorEntity[] newArray(int size) {
            return new SearchAuthorEntity[size];
        }
    };
}
