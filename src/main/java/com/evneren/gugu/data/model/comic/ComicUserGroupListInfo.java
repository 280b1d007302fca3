/*
 * Describes one user work group in a list, filled from JSON by Gson and moved between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed sequence, and the
 * protected Parcel constructor reads them back in exactly that sequence. CREATOR is the entry
 * point Android uses to rebuild instances and arrays. The nested SerialLevel travels as a
 * Parcelable, and the UserProfile travels through the generic writeValue/readValue path.
 */
package com.evneren.gugu.data.model.comic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.works.SerialLevel;

public class ComicUserGroupListInfo implements Parcelable{
    /**
     * Gson accepts either "type" or "obj_type" when reading and writes "type". If both keys are
     * present, the one parsed last wins.
     */
    @SerializedName(alternate = {"obj_type"}, value = "type")
    public int type;
    @SerializedName("type_name")
    public String type_name;
    /**
     * Accepts group_id or obj_id in incoming JSON. The id stays a String, so a non-numeric id
     * survives unchanged.
     */
    @SerializedName(alternate = {"obj_id"}, value = "group_id")
    public String group_id;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("last_update")
    public String last_update;
    @SerializedName("like_num")
    public long like_num;
    @SerializedName("userinfo")
    public UserProfile userProfile;
    @SerializedName("has_like")
    public int hasLike;
    @SerializedName("latest_index")
    public int latest_index;
    @SerializedName("phase_icon")
    public String phase_icon;
    @SerializedName("has_featured")
    public int has_featured;
    @SerializedName("match_rank")
    public int match_rank;
    @SerializedName("group_level")
    public SerialLevel group_level;

    /**
     * A public no-arg constructor, so Gson and callers can build an empty instance.
     */
    public ComicUserGroupListInfo() {
    }

    /**
     * The order here must match the Parcel constructor field for field. Adding a field in one
     * place only shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.type_name);
        dest.writeString(this.group_id);
        dest.writeString(this.title);
        dest.writeString(this.title_image);
        dest.writeString(this.last_update);
        dest.writeLong(this.like_num);
        dest.writeInt(this.hasLike);
        dest.writeInt(this.latest_index);
        dest.writeString(this.phase_icon);
        dest.writeInt(this.has_featured);
        dest.writeInt(this.match_rank);
        // writeParcelable records the class name before the contents, and it accepts a null
        // group_level.
        dest.writeParcelable(this.group_level, flags);
        // writeValue tags the value with its kind, which lets readValue restore it. UserProfile
        // therefore has to be a type Parcel.writeValue supports.
        dest.writeValue(this.userProfile);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them. The class loaders let the
     * nested objects be rebuilt.
     */
    protected ComicUserGroupListInfo(android.os.Parcel in) {
        this.type = in.readInt();
        this.type_name = in.readString();
        this.group_id = in.readString();
        this.title = in.readString();
        this.title_image = in.readString();
        this.last_update = in.readString();
        this.like_num = in.readLong();
        this.hasLike = in.readInt();
        this.latest_index = in.readInt();
        this.phase_icon = in.readString();
        this.has_featured = in.readInt();
        this.match_rank = in.readInt();
        this.group_level = in.readParcelable(SerialLevel.class.getClassLoader());
        this.userProfile = (UserProfile) in.readValue(UserProfile.class.getClassLoader());
    }

    /**
     * Returns 0 because nothing written into the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this through reflection. newArray supports array-typed parcel reads.
     */
    public static final Parcelable.Creator<ComicUserGroupListInfo> CREATOR = new Parcelable.Creator<ComicUserGroupListInfo>() {
        @Override
        public ComicUserGroupListInfo createFromParcel(android.os.Parcel source) {
            return new ComicUserGroupListInfo(source);
        }

        @Override
        public ComicUserGroupListInfo[] newArray(int size) {
            return new ComicUserGroupListInfo[size];
        }
    };
}
