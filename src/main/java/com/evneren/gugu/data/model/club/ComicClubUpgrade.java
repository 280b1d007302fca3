/*
 * Gson fills eleven fields from JSON, and Parcelable lets the same object travel through an
 * Android Parcel. writeToParcel and the Parcel constructor handle those fields in one fixed order,
 * and CREATOR rebuilds instances through that constructor. setIs_buy and setIs_use let callers
 * change those two ints after loading.
 */
package com.evneren.gugu.data.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ComicClubUpgrade implements Parcelable {
    @SerializedName("border_color")
    public String border_color;
    @SerializedName("club_level")
    public int club_level;
    @SerializedName("currency")
    public int currency;
    @SerializedName("id")
    public String id;
    @SerializedName("img_big")
    public String img_big;
    @SerializedName("img_small")
    public String img_small;
    @SerializedName("is_buy")
    public int is_buy;
    @SerializedName("is_use")
    public int is_use;
    @SerializedName("member_num")
    public int member_num;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;

    public String getBorder_color() {
        return border_color;
    }

    public int getClub_level() {
        return club_level;
    }

    public int getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public String getImg_big() {
        return img_big;
    }

    public String getImg_small() {
        return img_small;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public int getIs_use() {
        return is_use;
    }

    public int getMember_num() {
        return member_num;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    /**
     * Gson uses this no-arg constructor, and the fields start at null and 0.
     */
    public ComicClubUpgrade() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later read onto the wrong
     * value.
     */
    protected ComicClubUpgrade(Parcel in) {
        border_color = in.readString();
        club_level = in.readInt();
        currency = in.readInt();
        id = in.readString();
        img_big = in.readString();
        img_small = in.readString();
        is_buy = in.readInt();
        is_use = in.readInt();
        member_num = in.readInt();
        name = in.readString();
        price = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the String fields may be null, and Parcel's writeString and readString carry null
        // through unchanged.
        dest.writeString(border_color);
        dest.writeInt(club_level);
        dest.writeInt(currency);
        dest.writeString(id);
        dest.writeString(img_big);
        dest.writeString(img_small);
        dest.writeInt(is_buy);
        dest.writeInt(is_use);
        dest.writeInt(member_num);
        dest.writeString(name);
        dest.writeInt(price);
    }

    /**
     * Parcelable requires this static field, because Android looks it up to rebuild single objects
     * and arrays of this type.
     */
    public static final Creator<ComicClubUpgrade> CREATOR = new Creator<ComicClubUpgrade>() {
        @Override public ComicClubUpgrade createFromParcel(Parcel source) { return new ComicClubUpgrade(source); }
        @Override public ComicClubUpgrade[] newArray(int size) { return new ComicClubUpgrade[size]; }
    };
}
