/*
 * Holds the summary of one chosen work (id, type, title, cover image, praise count and purchase
 * flag) and lets it be passed through a Parcel. The public no-arg constructor plus setters build
 * it from list data, and CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.evneren.gugu.modules.reward.publish.choose.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evneren.gugu.data.model.works.WorksType;

public class WorksInfo implements Parcelable {
    private String id;
    private WorksType type;
    private String title;
    private String imageCover;//封面
    private long praiseCount;//点赞数
    private int isPurchase;//是否购买了

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, title, imageCover,
     * praiseCount, isPurchase. type is neither written nor read, so an unparceled instance has a
     * null type.
     */
    protected WorksInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.imageCover = in.readString();
        this.praiseCount = in.readLong();
        this.isPurchase = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public WorksType getType() {
        return type;
    }

    public void setType(WorksType type) {
        this.type = type;
    }

    /**
     * Parcel values carry no tags and are read back by position, so any field added here must be
     * read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.imageCover);
        dest.writeLong(this.praiseCount);
        dest.writeInt(this.isPurchase);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageCover() {
        return imageCover;
    }

    public void setImageCover(String imageCover) {
        this.imageCover = imageCover;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getIsPurchase() {
        return isPurchase;
    }

    public void setIsPurchase(int isPurchase) {
        this.isPurchase = isPurchase;
    }

    public static final Creator<WorksInfo> CREATOR = new Creator<WorksInfo>() {
        @Override
        public WorksInfo createFromParcel(Parcel source) {
            return new WorksInfo(source);
        }

        @Override
        public WorksInfo[] newArray(int size) {
            return new WorksInfo[size];
        }
    };

    public WorksInfo() {
    }

    /**
     * isPurchase does not appear in the text form.
     */
    @Override
    public String toString() {
        return "WorksInfo{" +
                "id=" + id +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", imageCover='" + imageCover + '\'' +
                ", praiseCount=" + praiseCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
