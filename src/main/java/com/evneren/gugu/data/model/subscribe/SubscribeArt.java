/*
 * Maps one subscribed work from Gson, with its type code, cover, update counters, owner, latest
 * entry and a single-entry reference. Owner, LastInfo and SingleInfo are filled from nested JSON
 * objects. LocalReadInfo and the two fromCache flags carry no SerializedName annotation.
 * SingleInfo alone is Parcelable and Serializable, so it can be passed on its own between Android
 * components.
 */
package com.evneren.gugu.data.model.subscribe;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

public class SubscribeArt {
    /**
     * The same codes as RecommendInfo.ArtInfo, compared against type.
     */
    public static final int TYPE_COMIC = 3;
    public static final int TYPE_DRAMA = 13;
    public static final int TYPE_MOVIE = 21;

    @SerializedName("group_id")
    public String serialId;

    @SerializedName("type")
    public int type;
    @SerializedName("type_name")
    public String typeName;

    @SerializedName("title")
    public String title;

    @SerializedName("title_image")
    public String coverUrl;

    @SerializedName("is_official")
    public int isOfficial;

    /**
     * Server flag kept as an int, not a boolean; isOfficial and needCongratulate are handled the
     * same way.
     */
    @SerializedName("has_featured")
    public int hasFeatureInt;

    @SerializedName("latest_info")
    public LastInfo latestInfo;

    @SerializedName("user_info")
    public Owner owner;

    @SerializedName("latest_index")
    public int updateNo;

    @SerializedName("last_update")
    public String updateTimeStr;

    @SerializedName("content_type")
    public int contentType;

    @SerializedName("date_tag")
    public String updateTimeTag;

    /**
     * Count of unread entries, as sent by the server.
     */
    @SerializedName("unread_num")
    public int unreadNum;

    @SerializedName("need_congratulate")
    public int needCongratulate;

    /**
     * Gson accepts either single_info or first_info as the key for this field, so both response
     * shapes end up in singleInfo.
     */
    @SerializedName(alternate = {"first_info"}, value = "single_info")
    public SingleInfo singleInfo;

    /**
     * Has no SerializedName annotation, unlike the fields above it.
     */
    public LocalReadInfo localReadInfo;

    public static class Owner {
        @SerializedName("user_id")
        public String id;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("is_vip")
        public int isVip;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("userLevel")
        public UserLevel level;
        @SerializedName("message")
        public String message;

        @SerializedName("identity_desc")
        public String identityDesc;

        @SerializedName("identity_level")
        public int identityLevel;

        /**
         * Treats an id that is null, empty or the literal "0" as no owner. For example, id "0"
         * gives true and id "57" gives false.
         */
        public boolean isNull() {
            return TextUtils.isEmpty(id) || TextUtils.equals("0", id);
        }
    }


    public static class LastInfo {
        @SerializedName("group_index")
        public int artIndex;

        @SerializedName("single_id")
        public String artId;

        @SerializedName("title")
        public String title;

        @SerializedName("title_image")
        public String coverUrl;

        /**
         * Starts as false; nothing in this class sets it to true.
         */
        public boolean fromCache = false;
    }

    /**
     * Implements both Parcelable and Serializable, so it can go into a Bundle either way. The
     * Parcel path is the one written out by hand below.
     */
    public static class SingleInfo implements Parcelable, Serializable {

        @SerializedName("title")
        public String title;

        @SerializedName("single_id")
        public String artId;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes artId before title, and the Parcel constructor reads them in that same order.
            // This differs from the order the fields are declared in, so keep the two methods in
            // step when adding fields.
            dest.writeString(this.artId);
            dest.writeString(this.title);
        }

        public SingleInfo() {
        }

        protected SingleInfo(Parcel in) {
            this.artId = in.readString();
            this.title = in.readString();
        }

        public static final Parcelable.Creator<SingleInfo> CREATOR = new Parcelable.Creator<SingleInfo>() {
            @Override
            public SingleInfo createFromParcel(Parcel source) {
                return new SingleInfo(source);
            }

            @Override
            public SingleInfo[] newArray(int size) {
                return new SingleInfo[size];
            }
        };

    }

    /**
     * Holds a read position: series id, entry id, entry title and group index. Its shape follows
     * LastInfo and it has its own fromCache flag.
     */
    public static class LocalReadInfo {
        public String serialId;
        public String artId;
        public String artTitle;
        public int groupIndex;

        public boolean fromCache = false;
    }
}
