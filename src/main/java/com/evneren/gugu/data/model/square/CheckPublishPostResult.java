/*
 * Response model that Gson fills from keys such as status, allow_times, used_times and the video
 * and GIF limits, plus phase and level values and the community interaction entry. It crosses
 * Android component boundaries as a Parcelable, where the write method and the Parcel constructor
 * must handle the 22 fields in the same order.
 */
package com.evneren.gugu.data.model.square;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckPublishPostResult implements Parcelable {
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("is_allow_share_obj")
    public int isAllowShareObj;
    @SerializedName("allow_times")
    public int allowTimes;
    @SerializedName("used_times")
    public int usedTimes;
    /**
     * Filled from the JSON key has_mobile, whatever the field name suggests.
     */
    @SerializedName("has_mobile")
    public int isBindPhone;      //判断当前用户是否绑定了手机。1、已绑定，0、未绑定
    @SerializedName("upload_video_status")
    public int uploadVideoStatus;
    /**
     * vip_video_times, common_video_times and left_video_times fill the three upload counters; the
     * Java names differ from the keys.
     */
    @SerializedName("vip_video_times")
    public int uploadVideoTotalByVip;
    @SerializedName("common_video_times")
    public int uploadVideoTotalByNormal;
    @SerializedName("left_video_times")
    public int uploadVideoRemainCount;
    @SerializedName("video_resolution_type")
    public int uploadVideoResolutionType;
    @SerializedName("video_time_max")
    public int uploadVideoMaxTime;
    @SerializedName("video_time_min")
    public int uploadVideoMinTime;
    @SerializedName("video_size_max")
    public int uploadVideoMaxFileSize;
    @SerializedName("gif_size_max")
    public int uploadGifMaxFileSize;
    @SerializedName("phase")
    public int phase;                      //视频上传期数
    @SerializedName("level")
    public int level;                      //视频上传级别
    @SerializedName("standard_phase")
    public int uploadVideoStandardPhase;    //视频官方建议上传期数
    @SerializedName("standard_level")
    public int uploadVideoStandardLevel;    //视频官方建议上传级别
    @SerializedName("community_qa_status")
    public int communityQAStatus;    //社区互动接口的权限
    @SerializedName("community_qa_url")
    public String communityQAUrl;    //社区互动接口的地址

    /**
     * Public no-argument constructor for Gson and direct creation; the protected Parcel
     * constructor is the other way to build one.
     */
    public CheckPublishPostResult() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 20 ints and 2 strings in field order; a Parcel carries no names, so adding, removing
     * or reordering a field here without the same change in the Parcel constructor gives every
     * later read the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeInt(this.isVip);
        dest.writeInt(this.isAllowShareObj);
        dest.writeInt(this.allowTimes);
        dest.writeInt(this.usedTimes);
        dest.writeInt(this.isBindPhone);
        dest.writeInt(this.uploadVideoStatus);
        dest.writeInt(this.uploadVideoTotalByVip);
        dest.writeInt(this.uploadVideoTotalByNormal);
        dest.writeInt(this.uploadVideoRemainCount);
        dest.writeInt(this.uploadVideoResolutionType);
        dest.writeInt(this.uploadVideoMaxTime);
        dest.writeInt(this.uploadVideoMinTime);
        dest.writeInt(this.uploadVideoMaxFileSize);
        dest.writeInt(this.uploadGifMaxFileSize);
        dest.writeInt(this.phase);
        dest.writeInt(this.level);
        dest.writeInt(this.uploadVideoStandardPhase);
        dest.writeInt(this.uploadVideoStandardLevel);
        dest.writeInt(this.communityQAStatus);
        dest.writeString(this.communityQAUrl);
    }

    /**
     * Reads back in exactly the order written, from status to communityQAUrl; message and
     * communityQAUrl come back null if they were null when written.
     */
    protected CheckPublishPostResult(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        this.isVip = in.readInt();
        this.isAllowShareObj = in.readInt();
        this.allowTimes = in.readInt();
        this.usedTimes = in.readInt();
        this.isBindPhone = in.readInt();
        this.uploadVideoStatus = in.readInt();
        this.uploadVideoTotalByVip = in.readInt();
        this.uploadVideoTotalByNormal = in.readInt();
        this.uploadVideoRemainCount = in.readInt();
        this.uploadVideoResolutionType = in.readInt();
        this.uploadVideoMaxTime = in.readInt();
        this.uploadVideoMinTime = in.readInt();
        this.uploadVideoMaxFileSize = in.readInt();
        this.uploadGifMaxFileSize = in.readInt();
        this.phase = in.readInt();
        this.level = in.readInt();
        this.uploadVideoStandardPhase = in.readInt();
        this.uploadVideoStandardLevel = in.readInt();
        this.communityQAStatus = in.readInt();
        this.communityQAUrl = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a Parcel;
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<CheckPublishPostResult> CREATOR = new Parcelable.Creator<CheckPublishPostResult>() {
        @Override
        public CheckPublishPostResult createFromParcel(Parcel source) {
            return new CheckPublishPostResult(source);
        }

        @Override
        public CheckPublishPostResult[] newArray(int size) {
            return new CheckPublishPostResult[size];
        }
    };
}
