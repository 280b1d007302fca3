/*
 * Holds a coin and gem award, read by Gson and passable both as a Serializable and as a
 * Parcelable. The Parcel constructor reads coins and then gems, the same order writeToParcel
 * writes them. Changing the order in only one of the two would swap the values.
 */
package com.evneren.gugu.data.model.grade;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Award implements Serializable, Parcelable {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;

    /**
     * Gson and callers use this constructor; both amounts start at 0.
     */
    public Award() {
    }

    protected Award(Parcel in) {
        coins = in.readInt();
        gems = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coins);
        dest.writeInt(gems);
    }

    /**
     * Android looks up this CREATOR field to rebuild an Award from a Parcel; newArray supplies
     * typed arrays.
     */
    public static final Creator<Award> CREATOR = new Creator<Award>() {
        @Override public Award createFromParcel(Parcel source) { return new Award(source); }
        @Override public Award[] newArray(int size) { return new Award[size]; }
    };
}
