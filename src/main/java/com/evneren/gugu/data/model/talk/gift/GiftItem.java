/*
 * Models one gift option decoded by Gson and passed between Android components as a Parcelable.
 * The parcel constructor reads fields in the same order writeToParcel writes them, and CREATOR
 * hands each parcel to that constructor. Equality and hashing cover every field except
 * isFansGiftInt.
 */
package com.evneren.gugu.data.model.talk.gift;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

public class GiftItem implements Parcelable {

    @SerializedName("gift_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public String imgUrl;
    @SerializedName("currency")
    public int currencyType;
    @SerializedName("price")
    public int price;
    @SerializedName("is_selected")
    public int isSelected;//1:选中,0:未选中
    @SerializedName("svga_url")
    public String svgaUrl;//礼物动画素材
    @SerializedName("type")
    public int type;//1:表情礼物;2:普通礼物
    @SerializedName("is_fangroup")
    public int isFansGiftInt;//是否为专享粉丝团礼物：1是


    /**
     * Used by Gson and by code that builds gifts by hand; every field starts as null or 0.
     */
    public GiftItem() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: id, title, imgUrl, currencyType, price,
     * isSelected, svgaUrl, type, isFansGiftInt; a reordered or added field must change both
     * methods together, or values land in the wrong fields.
     */
    protected GiftItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        imgUrl = in.readString();
        currencyType = in.readInt();
        price = in.readInt();
        isSelected = in.readInt();
        svgaUrl = in.readString();
        type = in.readInt();
        isFansGiftInt = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeInt(currencyType);
        dest.writeInt(price);
        dest.writeInt(isSelected);
        dest.writeString(svgaUrl);
        dest.writeInt(type);
        dest.writeInt(isFansGiftInt);
    }

    public static final Parcelable.Creator<GiftItem> CREATOR = new Parcelable.Creator<GiftItem>() {

        @Override
        public GiftItem createFromParcel(Parcel in) {
            return new GiftItem(in);
        }

        @Override
        public GiftItem[] newArray(int size) {
            return new GiftItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass is never equal to a GiftItem.
        if (o == null || getClass() != o.getClass()) return false;
        GiftItem giftItem = (GiftItem) o;
        // Two gifts that differ only in isFansGiftInt count as equal; hashCode leaves that field
        // out too, so the two stay consistent.
        return currencyType == giftItem.currencyType &&
                price == giftItem.price &&
                isSelected == giftItem.isSelected &&
                type == giftItem.type &&
                ObjectsCompat.equals(id, giftItem.id) &&
                ObjectsCompat.equals(title, giftItem.title) &&
                ObjectsCompat.equals(imgUrl, giftItem.imgUrl) &&
                ObjectsCompat.equals(svgaUrl, giftItem.svgaUrl);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id, title, imgUrl, currencyType, price, isSelected, svgaUrl, type);
    }
}
