/*
 * Unread-message summary for the square: avatar, VIP flag, per-section unread counts kept as
 * strings, notification urls and int red-dot flags. Gson fills it from JSON, and Parcelable lets
 * it travel inside an Intent or Bundle. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must visit the same fields in the same order with matching types. A new field
 * has to be added at the same position in both, or every later value is read into the wrong field.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 广场消息
 */

public class SquareMessage implements Parcelable {

    public String avatar;

    /**
     * isVip has no SerializedName, so Gson fills it only from a JSON key spelled "isVip".
     */
    public int isVip;

    /** 消息总数 **/
    @SerializedName("total_unread")
    public String totalCount;

    /** 商店消息数 **/
    @SerializedName("shop_unread")
    public String shopCount;

    /** 问答未读消息数 **/
    @SerializedName("question_unread")
    public String questCount;

    /** 我的岛未读消息数 **/
    @SerializedName("island_unread")
    public String mydCount;

    /**
     * 商店小红点链接
     */
    @SerializedName("shop_noti_url")
    public String shopUrl;

    /**
     * 海岛
     */
    @SerializedName("island_noti_url")
    public String islandUrl;

    /** 是否允许解决心事 **/
    @SerializedName("is_sorrow_solver")
    public int isSorrowSolver;

    /** 未被解决的心事总量 **/
    @SerializedName("sorrow_unread")
    public String sorrowUnread;

    /**
     * Read from sorrow_noti_url and written and read as a string in both parcel methods.
     */
    @SerializedName("sorrow_noti_url")
    public String sorrowNotiUrl;

    /**
     * 海岛小红点
     */
    @SerializedName("island_red_point")
    public int islandRedPoint;

    /**
     * 抽奖小红点
     */
    @SerializedName("lottery_red_point")
    public int lotteryRedPoint;

    /**
     * 地区未读信息
     */
    @SerializedName("region_message_unread")
    public String regionUnreadStr;

    /**
     * The public no-arg constructor is what Gson uses to build the object before filling its
     * fields.
     */
    public SquareMessage() {}

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen values, ten strings and four ints, in declared field order; a null
        // string is written as a null marker and read back as null.
        dest.writeString(this.avatar);
        dest.writeInt(this.isVip);
        dest.writeString(this.totalCount);
        dest.writeString(this.shopCount);
        dest.writeString(this.questCount);
        dest.writeString(this.mydCount);
        dest.writeString(this.shopUrl);
        dest.writeString(this.islandUrl);
        dest.writeInt(this.isSorrowSolver);
        dest.writeString(this.sorrowUnread);
        dest.writeString(this.sorrowNotiUrl);
        dest.writeInt(this.islandRedPoint);
        dest.writeInt(this.lotteryRedPoint);
        dest.writeString(this.regionUnreadStr);
    }

    /**
     * Must mirror writeToParcel exactly: avatar, isVip, four counts, two urls, isSorrowSolver,
     * sorrowUnread, sorrowNotiUrl, the two red-dot ints, then regionUnreadStr.
     */
    protected SquareMessage(Parcel in) {
        this.avatar = in.readString();
        this.isVip = in.readInt();
        this.totalCount = in.readString();
        this.shopCount = in.readString();
        this.questCount = in.readString();
        this.mydCount = in.readString();
        this.shopUrl = in.readString();
        this.islandUrl = in.readString();
        this.isSorrowSolver = in.readInt();
        this.sorrowUnread = in.readString();
        this.sorrowNotiUrl = in.readString();
        this.islandRedPoint = in.readInt();
        this.lotteryRedPoint = in.readInt();
        this.regionUnreadStr = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when unparceling, so it must keep that
     * name and stay public.
     */
    public static final Creator<SquareMessage> CREATOR = new Creator<SquareMessage>() {
        @Override
        public SquareMessage createFromParcel(Parcel source) {
            return new SquareMessage(source);
        }

        @Override
        public SquareMessage[] newArray(int size) {
            return new SquareMessage[size];
        }
    };
}
