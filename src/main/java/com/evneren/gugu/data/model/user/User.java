/*
 * Represents a user profile decoded by Gson, carried between Android components as a Parcelable
 * and also Java-serializable. Most flags arrive as ints, and helper methods turn the ones needed
 * as booleans into checks against 1. The parcel constructor reads fields in the order
 * writeToParcel writes them, and the nested UserLevel travels as a Serializable inside the parcel.
 * isNull treats an empty or "0" id as no user.
 */
package com.evneren.gugu.data.model.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing both interfaces lets a User go into a Bundle either way; a new field must be added
 * by hand to both parcel methods, whereas Java serialization picks it up without changes.
 */
public class User implements Parcelable, Serializable {
    /**
     userId	        用户ID
     nickname	    用户昵称
     intro	        用户描述
     avatar	        用户头像
     userLevel	    用户等级
     isMajorEditor	是否为主编
     isVip	        是否加V，加V类型
     identityDesc	身份类型
     identityLevel	身份等级
     fameValue	    声望值
     toBeEditor	    申请编辑等级（1:没有申请,2:认证1,3:认证2,4:认证3）
     isBlack	    是否是黑名单（0:否,1:是）
     hasInvited	    是否已邀请(0:未邀请,1:已邀请)
     hasFollow	    是否已关注
     age	        年龄,如果生日未设置，则为空
     sex	        性别(1:女,2:男)
     */

    private static final long serialVersionUID = 4365641647927278238L;

    @SerializedName(value = "user_id")
    public String userId;
    @SerializedName(value = "nickname")
    public String nickname;
    @SerializedName(value = "intro")
    public String intro;
    @SerializedName(value = "avatar")
    public String avatar;
    /**
     * Unlike the other keys, this one is camelCase in the JSON, and it maps to a nested object.
     */
    @SerializedName(value = "userLevel")
    public UserLevel userLevel;
    @SerializedName(value = "identity_level")
    public int identityLevel;
    @SerializedName(value = "is_vip")
    public int isVip;
    /**
     * The JSON key is "in_black", not "is_black".
     */
    @SerializedName(value = "in_black")
    public int isBlack;//0:否,1:是
    @SerializedName(value = "has_invited")
    public int hasInvitedToClubInt;//0:未邀请,1:已邀请入club
    @SerializedName(value = "age")
    public int age;
    @SerializedName(value = "sex")
    public int sex;//1:女;;2:男
    @SerializedName(value = "has_follow")
    public int followInt;//是否已关注
    @SerializedName(value = "is_editor")
    public int isMajorEditorInt;
    @SerializedName(value = "fame_value")
    public int prestigeValue;//声望值
    /** 申请编辑等级（1:没有申请,2:1等级,3:2等级,4:3等级）*/
    @SerializedName(value = "to_be_editor")
    public int toBeEditorInt;
    /** 用户直播印象标签*/
    @SerializedName(value = "studio_label")
    public List<String> liveTags;
    @SerializedName(value = "identity_desc")
    public String identityDesc;

    /**
     * True only for exactly 1, as with the three checks below; 0, 2 or any other value reads as
     * false.
     */
    public boolean isMajorEditor() {
        return 1 == isMajorEditorInt ;
    }

    public boolean isFollowed(){
        return 1 == followInt;
    }

    public boolean hasInvitedToClub(){
        return 1 == hasInvitedToClubInt;
    }

    public boolean isVip(){
        return 1 == isVip;
    }

    /**
     * Needed by Gson and by code that builds users by hand; every field starts as null or 0.
     */
    public User() {
        super();
    }
    //------------------------------------
    //----------------Read & Write--------
    //------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(intro);
        dest.writeString(avatar);
        // Writes the nested level with Java serialization, which works because UserLevel is
        // Serializable; a null level is written and read back as null.
        dest.writeSerializable(userLevel);
        dest.writeInt(identityLevel);
        dest.writeInt(isVip);
        dest.writeInt(isBlack);
        dest.writeInt(hasInvitedToClubInt);
        dest.writeInt(age);
        dest.writeInt(sex);
        dest.writeInt(followInt);
        dest.writeInt(isMajorEditorInt);
        dest.writeInt(prestigeValue);
        dest.writeInt(toBeEditorInt);
        dest.writeStringList(liveTags);
        dest.writeString(identityDesc);
    }

    /**
     * Must read in the same order writeToParcel writes; for example, moving the read of age before
     * isBlack would put the black-list flag into age. Every added field needs a matching write and
     * read at the same position.
     */
    protected User(Parcel in) {
        this.userId = in.readString();
        this.nickname = in.readString();
        this.intro = in.readString();
        this.avatar = in.readString();
        // readSerializable returns Object; the value at this position was written as a UserLevel
        // or null, which is what makes the cast hold.
        this.userLevel = (UserLevel) in.readSerializable();
        this.identityLevel = in.readInt();
        this.isVip = in.readInt();
        this.isBlack = in.readInt();
        this.hasInvitedToClubInt = in.readInt();
        this.age = in.readInt();
        this.sex = in.readInt();
        this.followInt = in.readInt();
        this.isMajorEditorInt = in.readInt();
        this.prestigeValue = in.readInt();
        this.toBeEditorInt = in.readInt();
        // Returns null if the list was written as null, so liveTags may be null after
        // unparcelling.
        liveTags = in.createStringArrayList();
        this.identityDesc = in.readString();
    }

    /**
     * Returns true for null, "" or "0", as for a placeholder user with id "0"; any other id, even
     * "00", counts as a real user.
     */
    public boolean isNull(){
        return TextUtils.isEmpty(userId) || TextUtils.equals("0", userId);
    }

    /**
     * Compares the parcelled fields other than identityDesc, with liveTags compared by list contents and order, so the
     * same tags in another order are not equal. hashCode hashes the same fields; keep the two in
     * step.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return identityLevel == user.identityLevel &&
                isVip == user.isVip &&
                isBlack == user.isBlack &&
                hasInvitedToClubInt == user.hasInvitedToClubInt &&
                age == user.age &&
                sex == user.sex &&
                followInt == user.followInt &&
                isMajorEditorInt == user.isMajorEditorInt &&
                prestigeValue == user.prestigeValue &&
                toBeEditorInt == user.toBeEditorInt &&
                ObjectsCompat.equals(userId, user.userId) &&
                ObjectsCompat.equals(nickname, user.nickname) &&
                ObjectsCompat.equals(intro, user.intro) &&
                ObjectsCompat.equals(avatar, user.avatar) &&
                ObjectsCompat.equals(userLevel, user.userLevel) &&
                ObjectsCompat.equals(liveTags, user.liveTags);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(userId, nickname, intro, avatar, userLevel, identityLevel, isVip, isBlack, hasInvitedToClubInt, age, sex, followInt, isMajorEditorInt, prestigeValue, toBeEditorInt, liveTags);
    }

    /**
     * Creates users from parcels through the protected constructor; newArray serves when arrays of
     * users are unparcelled.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
