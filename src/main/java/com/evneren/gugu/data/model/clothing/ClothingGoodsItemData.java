/*
 * Describes one clothing shop item as Gson reads it from JSON: its price, discount, purchase and
 * new flags, and its class and tag lists. It can cross Android components as a Parcelable or be
 * stored as Serializable. The Parcel constructor and writeToParcel must keep the same field order
 * and types, because a parcel is read back purely by position.
 */
package com.evneren.gugu.data.model.clothing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClothingGoodsItemData implements Serializable, Parcelable {

    @SerializedName("id") public String id;
    @SerializedName("title") public String title;
    @SerializedName("title_thumb") public String titleImg;
    @SerializedName("price") public int price;
    @SerializedName("price_type") public int priceType;
    @SerializedName("has_buy") public int hasBuy;
    @SerializedName("has_new") public int hasNew;
    @SerializedName("discount_type") public int discountType;
    @SerializedName("discount") public String discount;
    @SerializedName("discount_cost") public int discountCost;
    @SerializedName("type") public int type;
    @SerializedName("res_count") public int resCount;
    @SerializedName("business_class_list") public List<String> classList;
    @SerializedName("tag_list") public List<String> tagList;
    @SerializedName("has_search_tag") public int hasSearchTag;

    /**
     * A local display flag with no SerializedName. It is not written to the parcel, so a copy
     * rebuilt from one always has it false, while Java serialization keeps its value.
     */
    public boolean shouldShowClass = false;

    public ClothingGoodsItemData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, five ints, a
     * string, three ints, two string lists, and a final int.
     */
    protected ClothingGoodsItemData(Parcel in) {
        id = in.readString();
        title = in.readString();
        titleImg = in.readString();
        price = in.readInt();
        priceType = in.readInt();
        hasBuy = in.readInt();
        hasNew = in.readInt();
        discountType = in.readInt();
        discount = in.readString();
        discountCost = in.readInt();
        type = in.readInt();
        resCount = in.readInt();
        // createStringArrayList pairs with writeStringList below. A list written as null comes
        // back as null, not as an empty list.
        classList = in.createStringArrayList();
        tagList = in.createStringArrayList();
        hasSearchTag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(titleImg);
        dest.writeInt(price);
        dest.writeInt(priceType);
        dest.writeInt(hasBuy);
        dest.writeInt(hasNew);
        dest.writeInt(discountType);
        dest.writeString(discount);
        dest.writeInt(discountCost);
        dest.writeInt(type);
        dest.writeInt(resCount);
        dest.writeStringList(classList);
        dest.writeStringList(tagList);
        dest.writeInt(hasSearchTag);
    }

    public static final Creator<ClothingGoodsItemData> CREATOR = new Creator<ClothingGoodsItemData>() {
        @Override
        public ClothingGoodsItemData createFromParcel(Parcel in) {
            return new ClothingGoodsItemData(in);
        }

        @Override
        public ClothingGoodsItemData[] newArray(int size) {
            return new ClothingGoodsItemData[size];
        }
    };
}
