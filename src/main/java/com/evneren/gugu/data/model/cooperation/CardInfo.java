/*
 * Holds a user's card of works, tags and user type, read by Gson and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same order:
 * works, then tags, then user type. Otherwise values are read into the wrong fields. isNull
 * reports a card with nothing filled in.
 */
package com.evneren.gugu.data.model.cooperation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CardInfo implements Parcelable {
    @SerializedName("art_infos")
    public List<ArtInfo> artInfos;
    @SerializedName("tags")
    public List<String> tags;
    @SerializedName("user_type")
    public int userType;

    /**
     * True while nothing was filled in: no works, no tags and no user type.
     */
    public boolean isNull() {
        // A null list and an empty list both count as no entry. Example: tags ["a"] with no works
        // and user type 0 gives false, because the tags list is not empty.
        return (artInfos == null || artInfos.isEmpty()) && (tags == null || tags.isEmpty()) && userType == 0;
    }

    /**
     * Gson and callers use this constructor. Lists start as null and the user type as 0, so a
     * fresh card gives isNull true.
     */
    public CardInfo() {
    }

    /**
     * Reads in the order writeToParcel writes. A null list written by writeTypedList or
     * writeStringList comes back as null, not as an empty list.
     */
    protected CardInfo(Parcel in) {
        artInfos = in.createTypedArrayList(ArtInfo.CREATOR);
        tags = in.createStringArrayList();
        userType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(artInfos);
        dest.writeStringList(tags);
        dest.writeInt(userType);
    }

    /**
     * Android looks up this CREATOR field to rebuild a CardInfo from a Parcel; newArray supplies
     * typed arrays.
     */
    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override public CardInfo createFromParcel(Parcel source) { return new CardInfo(source); }
        @Override public CardInfo[] newArray(int size) { return new CardInfo[size]; }
    };
}
