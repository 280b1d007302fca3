/*
 * Series or single work read from several JSON shapes, and both Serializable and Parcelable. Each
 * @SerializedName pairs a primary key with alternates, so responses using obj_* keys and responses
 * using group_id, type, title or title_image fill the same fields. The type arrives as a WorksType
 * enum. In a Parcel it travels as its ordinal, and the other fields follow in a fixed order that
 * the Parcel constructor matches.
 */
package com.evneren.gugu.data.model.works;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerialsWorks implements Serializable, Parcelable {

    private static final long serialVersionUID = 2213984231718619110L;

    /**
     * Gson reads id from obj_id or group_id but writes it back only under obj_id, the primary
     * name.
     */
    @SerializedName(alternate = {"group_id"}, value = "obj_id")
    public String id;
    /**
     * Resolved through the names on WorksType's constants, so an obj_type of 13 yields
     * PlaysSerials; a code with no matching constant leaves type null.
     */
    @SerializedName(alternate = {"type"}, value = "obj_type")
    public WorksType type;
    @SerializedName(alternate = {"type_name"}, value = "obj_type_name")
    public String typeName;
    @SerializedName(alternate = {"obj_title", "title"}, value = "obj_name")
    public String title;
    @SerializedName(value = "obj_author")
    public String author;
    @SerializedName(alternate = {"title_image"}, value = "obj_img")
    public String imageCover;
    // works num
    @SerializedName("obj_content_num")
    public long worksCount;
    @SerializedName("like_num")
    public long praiseCount;
    @SerializedName("is_purchase")
    public int isPurchase;     //单话作品是否已购买（付费作品）。0-未购买，1-已购买
    @SerializedName("last_update")
    public String lastUpdateDate;
    @SerializedName("update_desc")
    public String updateDesc;//漫剧更新描述
    @SerializedName("latest_index")
    public int lastIndex;

    public SerialsWorks() {
    }

    @Override
    public String toString() {
        return "SerialsWorks{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", typeName='" + typeName + '\'' +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", imageCover='" + imageCover + '\'' +
                ", worksCount=" + worksCount +
                ", praiseCount=" + praiseCount +
                ", isPurchase=" + isPurchase +
                ", lastUpdateDate='" + lastUpdateDate + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", lastIndex=" + lastIndex +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The ordinal is written, not the code: MovieSingle (code 22) goes out as 5, and a null
        // type goes out as -1.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.typeName);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.imageCover);
        dest.writeLong(this.worksCount);
        dest.writeLong(this.praiseCount);
        dest.writeInt(this.isPurchase);
        dest.writeString(this.lastUpdateDate);
        dest.writeString(this.updateDesc);
        dest.writeInt(this.lastIndex);
    }

    protected SerialsWorks(Parcel in) {
        this.id = in.readString();
        int tmpType = in.readInt();
        // -1 restores null; any other value indexes values(), so 5 becomes MovieSingle again. For
        // that to hold, WorksType's declaration order must be the same on the writing and reading
        // sides.
        this.type = (tmpType == -1) ? null : WorksType.values()[tmpType];
        this.typeName = in.readString();
        this.title = in.readString();
        this.author = in.readString();
        this.imageCover = in.readString();
        this.worksCount = in.readLong();
        this.praiseCount = in.readLong();
        this.isPurchase = in.readInt();
        this.lastUpdateDate = in.readString();
        this.updateDesc = in.readString();
        this.lastIndex = in.readInt();
    }

    public static final Parcelable.Creator<SerialsWorks> CREATOR = new Parcelable.Creator<SerialsWorks>() {
        @Override
        public SerialsWorks createFromParcel(Parcel source) {
            return new SerialsWorks(source);
        }

        @Override
        public SerialsWorks[] newArray(int size) {
            return new SerialsWorks[size];
        }
    };
}
