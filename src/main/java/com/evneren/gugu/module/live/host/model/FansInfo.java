/*
 * Immutable fan group level and name that can travel between Android components as a Parcelable.
 * Equality and hashing use both fields.
 */
package com.evneren.gugu.module.live.host.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;

/**
 * 粉丝团信息
 */

public class FansInfo implements Parcelable {
    public final int level;
    public final String name;

    public FansInfo(int level, String name) {
        this.level = level;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FansInfo fansInfo = (FansInfo) o;
        return level == fansInfo.level &&
                ObjectsCompat.equals(name, fansInfo.name);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(level, name);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, level then name, must match the read order in the Parcel constructor.
        // Otherwise the fields come back swapped or corrupt.
        dest.writeInt(this.level);
        dest.writeString(this.name);
    }

    protected FansInfo(Parcel in) {
        this.level = in.readInt();
        this.name = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<FansInfo> CREATOR = new Parcelable.Creator<FansInfo>() {
        @Override
        public FansInfo createFromParcel(Parcel source) {
            return new FansInfo(source);
        }

        @Override
        public FansInfo[] newArray(int size) {
            return new FansInfo[size];
        }
    };
}
