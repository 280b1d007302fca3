/*
 * Describes one VIP privilege as parsed by Gson from the "list" array of the privilege response.
 * VipHomePrivilegeAdapter shows its title, image and masked flag, and the class can be passed
 * between Android components as a Parcelable.
 */
package com.evneren.gugu.modules.vip.home.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VipPrivilege implements Parcelable {
    /**
     * Gson binds "privilege_id" and "title_image" through these annotations; the other fields bind
     * by their own names.
     */
    @SerializedName("privilege_id")
    public int id;
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    public String icon;
    public String desc;
    /**
     * When true, the adapter shows the clock mask over this item.
     */
    public boolean masked;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.titleImage);
        dest.writeString(this.icon);
        dest.writeString(this.desc);
    }

    public VipPrivilege() {
    }

    protected VipPrivilege(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.titleImage = in.readString();
        this.icon = in.readString();
        this.desc = in.readString();
    }

    public static final Creator<VipPrivilege> CREATOR = new Creator<VipPrivilege>() {
        @Override
        public VipPrivilege createFromParcel(Parcel source) {
            return new VipPrivilege(source);
        }

        @Override
        public VipPrivilege[] newArray(int size) {
            return new VipPrivilege[size];
        }
    };
}
