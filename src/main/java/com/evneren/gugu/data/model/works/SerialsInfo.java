/*
 * Parcelable data for one series as parsed from JSON. It holds the id, title, cover, a text
 * creation date, like/view/comment counts, a nested SerialLevel, int flags for featured, follow
 * state, contest ranking and type, and a description. writeToParcel flattens the fields, and the
 * protected constructor reads them back in the same order, with the level nested as its own
 * Parcelable. Unlike SerialLevel, this class is not Serializable.
 */
package com.evneren.gugu.data.model.works;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// 漫剧参数

public class SerialsInfo implements Parcelable {
    @SerializedName("group_id")
    public String id;// 漫剧id
    @SerializedName("title")
    public String title; // 标题
    @SerializedName("title_image")
    public String imageCover;// 图片封面
    @SerializedName("create_time")
    public String createDate; // 创建时间
    @SerializedName("like_num")
    public long likeNumber;// 点赞数量
    @SerializedName("view_num")
    public long viewNumber;// 浏览数量
    @SerializedName("comment_num")
    public long commentNumber;// 评论数量
    @SerializedName("group_level")
    public SerialLevel level; // 剧集等级
    @SerializedName("has_featured")
    public int featured; // 是否点过赞
    @SerializedName("match_rank")
    public int ranking; // 大赛排名，0为没有参加／未有排名，其他数字为对应排名
    @SerializedName("type")
    public int type; // 1 3 4 ? 0 表示多话漫剧 1表示单话漫剧 3:动漫剧2.0 4:动漫剧大赛作品详情 5:发现-动漫剧大赛排行榜 ?:所有
    @SerializedName("has_follow")
    public int followed;// 1 是 0否  是否已经关注
    @SerializedName("desc")
    public String desc; // 剧集描述

    /**
     * Gson can build instances through this no-argument constructor; declaring the Parcel
     * constructor removes Java's implicit default, so this one has to stay.
     */
    public SerialsInfo() {

    }

    @Override
    public String toString() {
        return "SerialsInfo{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imageCover='" + imageCover + '\'' +
                ", createDate='" + createDate + '\'' +
                ", likeNumber=" + likeNumber +
                ", viewNumber=" + viewNumber +
                ", commentNumber=" + commentNumber +
                ", level=" + level +
                ", featured=" + featured +
                ", ranking=" + ranking +
                ", type=" + type +
                ", followed=" + followed +
                ", desc='" + desc + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.imageCover);
        dest.writeString(this.createDate);
        // The counts go out with writeLong and come back with readLong; switching either side to
        // int would shift every field after them.
        dest.writeLong(this.likeNumber);
        dest.writeLong(this.viewNumber);
        dest.writeLong(this.commentNumber);
        // writeParcelable records the class name before the level's data and accepts a null level,
        // so a series without group_level still round-trips as null.
        dest.writeParcelable(this.level, flags);
        dest.writeInt(this.featured);
        dest.writeInt(this.ranking);
        dest.writeInt(this.type);
        dest.writeInt(this.followed);
        dest.writeString(this.desc);
    }

    protected SerialsInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.imageCover = in.readString();
        this.createDate = in.readString();
        this.likeNumber = in.readLong();
        this.viewNumber = in.readLong();
        this.commentNumber = in.readLong();
        // SerialLevel's class loader lets readParcelable resolve SerialLevel.CREATOR from the
        // recorded class name. This read must sit between commentNumber and featured to mirror the
        // write.
        this.level = in.readParcelable(SerialLevel.class.getClassLoader());
        this.featured = in.readInt();
        this.ranking = in.readInt();
        this.type = in.readInt();
        this.followed = in.readInt();
        this.desc = in.readString();
    }

    public static final Parcelable.Creator<SerialsInfo> CREATOR = new Parcelable.Creator<SerialsInfo>() {
        @Override
        public SerialsInfo createFromParcel(Parcel source) {
            return new SerialsInfo(source);
        }

        @Override
        public SerialsInfo[] newArray(int size) {
            return new SerialsInfo[size];
        }
    };
}
