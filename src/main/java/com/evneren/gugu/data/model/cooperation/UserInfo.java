/*
 * A user profile that Gson fills from JSON and that can be carried both as a Parcelable and by
 * Java serialization. Its nested UserLevel goes into the Parcel through Java serialization.
 * writeToParcel and the Parcel constructor handle the same twenty fields in the same order, so any
 * new field must be added to both at the same position. toString prints only the first five
 * fields.
 */
package com.evneren.gugu.data.model.cooperation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

/**
 * Because it is Serializable without a declared serialVersionUID, Java derives the id from the
 * class shape. Any field change can then make older serialized copies fail to load.
 */
public class UserInfo implements Parcelable, Serializable {
    @SerializedName(value = "user_id")
    public String     id;
    @SerializedName(value = "nickname")
    public String     nickname;
    @SerializedName(value = "avatar")
    public String     avatar;
    /**
     * This is kept as a raw int with no boolean helper here, so callers compare the number
     * themselves.
     */
    @SerializedName(value = "is_vip")
    public int        isVip;
    @SerializedName(value = "userLevel")
    public UserLevel level;
    @SerializedName( "has_follow" )
    public  int hasFollow;
    /**
     * Gson accepts either intro or desc as the key. If both appear, the one read last wins.
     */
    @SerializedName( value = "intro", alternate = "desc" )
    public  String     intro;//简介
    @SerializedName( "background_img" )
    public  String     backgroundImg;//个人账号详情的背景图
    @SerializedName( "sex" )
    public  int       sex; //' 0 保密 1男 2女',
    @SerializedName( "is_editor" )
    public  int     isEditor;//是否是编辑',
    @SerializedName( "editor_time" )
    public  String     editorTime; //编辑设置时间',
    @SerializedName( "is_friend" )
    public int isFriend;
    @SerializedName( "img_url" )
    public String     concernImageUrl;
    @SerializedName( "star_num" )
    public int startCount;// 星光值
    @SerializedName( "total_star_num" )
    public int startTotalCount;// 累计星光值
    @SerializedName( "gems" )
    public int gems;//学园钻
    @SerializedName( "coins" )
    public int coins;//咕咕币数量
    @SerializedName( "notice_unread_num" )
    public int schoolMessageUnread;//学园消息未读
    @SerializedName( "identity_level" )
    public int identityLevel;//1画师，2编辑，3站长，5城市站长
    @SerializedName( "identity_desc" )
    public String identityDesc;

    @Override public String toString() {
        // Only five fields appear here, so logs show nothing of the counters, identity or profile
        // text.
        return "UserInfo{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isVip=" + isVip +
                ", level=" + level +
                '}';
    }

    public UserInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed. Each write is matched by a read of the same kind at the same
        // position in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.isVip);
        // writeSerializable puts UserLevel through Java serialization inside the Parcel, so
        // UserLevel must stay Serializable.
        dest.writeSerializable(this.level);
        dest.writeInt(this.hasFollow);
        dest.writeString(this.intro);
        dest.writeString(this.backgroundImg);
        dest.writeInt(this.sex);
        dest.writeInt(this.isEditor);
        dest.writeString(this.editorTime);
        dest.writeInt(this.isFriend);
        dest.writeString(this.concernImageUrl);
        dest.writeInt(this.startCount);
        dest.writeInt(this.startTotalCount);
        dest.writeInt(this.gems);
        dest.writeInt(this.coins);
        dest.writeInt(this.schoolMessageUnread);
        dest.writeInt(this.identityLevel);
        dest.writeString(this.identityDesc);
    }

    protected UserInfo(Parcel in) {
        this.id = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.isVip = in.readInt();
        // The cast matches the Serializable written above. A null level round-trips as null.
        this.level = (UserLevel) in.readSerializable();
        this.hasFollow = in.readInt();
        this.intro = in.readString();
        this.backgroundImg = in.readString();
        this.sex = in.readInt();
        this.isEditor = in.readInt();
        this.editorTime = in.readString();
        this.isFriend = in.readInt();
        this.concernImageUrl = in.readString();
        this.startCount = in.readInt();
        this.startTotalCount = in.readInt();
        this.gems = in.readInt();
        this.coins = in.readInt();
        this.schoolMessageUnread = in.readInt();
        this.identityLevel = in.readInt();
        this.identityDesc = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
