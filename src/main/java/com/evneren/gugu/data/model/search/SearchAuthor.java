/*
 * Holds one author entry from search results. Gson fills it from the JSON keys named in
 * @SerializedName, and it travels between Android components through Parcel. A Parcel carries no
 * field names, so the Parcel constructor and writeToParcel must handle the same fields in the same
 * order. CREATOR rebuilds instances through that constructor. Flag-like values such as follow and
 * VIP state stay as the raw ints the JSON carries.
 */
package com.evneren.gugu.data.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class SearchAuthor implements Parcelable {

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
    /**
     * Kept as an int rather than a boolean, so whatever integer arrives is stored unchanged and
     * callers decide which values mean followed.
     */
    @SerializedName("has_follow")
    private int hasFollow;
    /**
     * This JSON key is camelCase, unlike the snake_case keys of the other fields, so renaming it
     * breaks mapping of this field alone.
     */
    @SerializedName("userLevel")
    private UserLevel userLevel;
    @SerializedName("is_vip")
    private int isVip;
    @SerializedName("identity_level")
    private int identityLevel;
    @SerializedName("identity_desc")
    private String identityDesc;

    public SearchAuthor() {
    }

    /**
     * Reads fields back in write order. Reading one value too few or too many would shift every
     * later field onto the wrong bytes. userLevel comes last, through readValue, which reads the
     * type tag that writeValue stored and returns null if null was written.
     */
    protected SearchAuthor(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        workNum = in.readInt();
        fansNum = in.readInt();
        hasFollow = in.readInt();
        isVip = in.readInt();
        identityLevel = in.readInt();
        identityDesc = in.readString();
        // The class loader of UserLevel is passed so that readValue can resolve that class when it
        // unmarshals the stored object.
        userLevel = (UserLevel) in.readValue(UserLevel.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild SearchAuthor objects and arrays from a Parcel. newArray only
     * allocates, so every slot starts null.
     */
    public static final Creator<SearchAuthor> CREATOR = new Creator<SearchAuthor>() {
        @Override
        public SearchAuthor createFromParcel(Parcel in) {
            return new SearchAuthor(in);
        }

        @Override
        public SearchAuthor[] newArray(int size) {
            return new SearchAuthor[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcelled form holds no file descriptors.
        return 0;
    }

    /**
     * This write order is the contract with the Parcel constructor above: three strings, five
     * ints, identityDesc, then userLevel. Change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(workNum);
        dest.writeInt(fansNum);
        dest.writeInt(hasFollow);
        dest.writeInt(isVip);
        dest.writeInt(identityLevel);
        dest.writeString(identityDesc);
        dest.writeValue(userLevel);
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

    public int getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }

    public String getIdentityDesc() {
        return identityDesc;
    }

    public void setIdentityDesc(String identityDesc) {
        this.identityDesc = identityDesc;
    }
}
