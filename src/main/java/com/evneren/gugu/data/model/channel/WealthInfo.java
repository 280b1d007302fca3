/*
 * Holds coin and gem amounts. An instance is filled by Gson from JSON, built directly through the
 * two-int constructor, or rebuilt from a Parcel. Getters and setters cover both ints, and
 * parceling writes coins before gems.
 */
package com.evneren.gugu.data.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WealthInfo implements Parcelable {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;

    public WealthInfo() {
    }

    /**
     * Gems come first, then coins, as the callers pass them.
     */
    public WealthInfo(int gems, int coins) {
        this.gems = gems;
        this.coins = coins;
    }

    public int getCoins() {
        return coins;
    }

    public int getGems() {
        return gems;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    /**
     * Reads coins first, then gems, mirroring writeToParcel; this is the reverse of the two-int
     * constructor's argument order, and mixing the two up would swap the amounts without any
     * error.
     */
    protected WealthInfo(Parcel in) {
        this.coins = in.readInt();
        this.gems = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.coins);
        dest.writeInt(this.gems);
    }

    public static final Parcelable.Creator<WealthInfo> CREATOR = new Parcelable.Creator<WealthInfo>() {
        @Override
        public WealthInfo createFromParcel(Parcel source) {
            return new WealthInfo(source);
        }

        @Override
        public WealthInfo[] newArray(int size) {
            return new WealthInfo[size];
        }
    };
}
