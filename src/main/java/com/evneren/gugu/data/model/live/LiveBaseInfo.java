/*
 * Gson and Parcelable model of a live room summary, where id accepts either studio_id or live_id
 * from JSON and is written back as studio_id. writeToParcel and the Parcel constructor move the
 * twelve instance fields in one fixed order. Adding, removing or reordering a field must change
 * both methods together.
 */
package com.evneren.gugu.data.model.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;

import java.io.Serializable;
import java.util.List;

public class LiveBaseInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = -8869853997706784779L;

    /** 房间id */
    @SerializedName(alternate = "live_id", value = "studio_id")
    public String id;
    /** 标题封面 */
    @SerializedName("studio_cover")
    public String cover;
    /** 直播间标题 */
    @SerializedName("studio_title")
    public String title;
    @SerializedName("studio_label")
    /** 标签 */
    public List<String> tags;
    /** 开播时间 */
    @SerializedName("studio_time")
    public String time;
    /** 热度 */
    @SerializedName("studio_heat")
    public String heat;
    /** 观看人数 */
    @SerializedName("views_total")
    public int viewerCount;
    /** 宝石数量 */
    @SerializedName("gems_total")
    public int gemsCount;
    /** 关注数量 */
    @SerializedName("follow_total")
    public int followCount;
    /**
     * 主播昵称
     */
    @SerializedName("anchor_nickname")
    public String anchorName;
    /**
     * 直播状态，critical：计费中  conversation：5阶段计费
     */
    @SerializedName("status")
    public String status;
    //主播信息
    @SerializedName("anchor")
    public User anchor;

    /**
     * Declared explicitly because adding the Parcel constructor removes the implicit no-argument
     * one.
     */
    public LiveBaseInfo() {

    }

    protected LiveBaseInfo(Parcel in) {
        id = in.readString();
        cover = in.readString();
        title = in.readString();
        // createStringArrayList pairs with writeStringList and gives back null when a null list
        // was written.
        tags = in.createStringArrayList();
        time = in.readString();
        heat = in.readString();
        viewerCount = in.readInt();
        gemsCount = in.readInt();
        followCount = in.readInt();
        anchorName = in.readString();
        status = in.readString();
        // Uses User's class loader. User must be Parcelable, which writeParcelable below also
        // requires.
        anchor = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeStringList(tags);
        dest.writeString(time);
        dest.writeString(heat);
        dest.writeInt(viewerCount);
        dest.writeInt(gemsCount);
        dest.writeInt(followCount);
        dest.writeString(anchorName);
        dest.writeString(status);
        // flags are passed through so the nested User is written with the same options.
        dest.writeParcelable(anchor, flags);
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field by name to rebuild
     * instances.
     */
    public static final Creator<LiveBaseInfo> CREATOR = new Creator<LiveBaseInfo>() {
        @Override
        public LiveBaseInfo createFromParcel(Parcel in) {
            return new LiveBaseInfo(in);
        }

        @Override
        public LiveBaseInfo[] newArray(int size) {
            return new LiveBaseInfo[size];
        }
    };
}
