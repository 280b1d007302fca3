/*
 * Holds a box's award, next level and received value mapped by Gson, and parcels them as two
 * nested Parcelables and then an int. The Parcel constructor reads them back in the same order
 * that writeToParcel writes them, and loads each nested object with its own class's loader.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.works.SerialLevel;

public class BoxInfo implements Parcelable{

    @SerializedName("reward")
    public Award award;
    @SerializedName("next_level")
    public SerialLevel nextLevel;
    @SerializedName("is_received")
    public int received;

    @Override
    public String toString() {
        return "BoxInfo{" +
                "award=" + award +
                ", nextLevel=" + nextLevel +
                ", received=" + received +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.award, flags);
        dest.writeParcelable(this.nextLevel, flags);
        dest.writeInt(this.received);
    }

    public BoxInfo() {
    }

    protected BoxInfo(Parcel in) {
        // readParcelable returns null where a null was written, so an absent award or level
        // survives the round trip.
        this.award = in.readParcelable(Award.class.getClassLoader());
        this.nextLevel = in.readParcelable(SerialLevel.class.getClassLoader());
        this.received = in.readInt();
    }

    public static final Parcelable.Creator<BoxInfo> CREATOR = new Parcelable.Creator<BoxInfo>() {
        @Override
        public BoxInfo createFromParcel(Parcel source) {
            return new BoxInfo(source);
        }

        @Override
        public BoxInfo[] newArray(int size) {
            return new BoxInfo[size];
        }
    };
}
