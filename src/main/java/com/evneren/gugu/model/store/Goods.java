/*
 * Goods item that Gson fills from JSON keys and that can also be sent between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed sequence, and CREATOR reads them
 * back in that same sequence into a new instance through the no-arg constructor and setters. A
 * round trip keeps every field except that a null picture array comes back as an empty one.
 */
package com.evneren.gugu.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 推荐商品 和 最新商品
 *
 */
public class Goods implements Parcelable {
    @SerializedName("item_id")
    private String mId;

    @SerializedName("item_name")
    private String mName;

    /**
     * Holds the list of picture URLs, kept separate from the single mPicture URL.
     */
    @SerializedName("url_list")
    private String[] mPictures;

    @SerializedName("item_url")
    private String mPicture;


    @SerializedName("item_type")
    private int mType;

    @SerializedName("recom_url")
    private String mRecomUrl;

    /**
     * The price is kept as a string while mGold is an int, so the two cannot be compared without
     * parsing.
     */
    @SerializedName("item_price")
    private String mPrice;

    @SerializedName("item_gold")
    private int mGold;

    @SerializedName("item_exnum")
    private int mLeftNumber;

    @SerializedName("item_totalnum")
    private int mTotalNumber;

    @SerializedName("item_desc")
    private String mDescription;

    @SerializedName("exg_type")
    private int mExType;

    @SerializedName("come_from")
    private String mComeFrom;


    /**
     * Needed by CREATOR, and also by Gson to build instances without calling another constructor.
     */
    public Goods() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String[] getmPictures() {
        return mPictures;
    }

    public void setmPictures(String[] mPictures) {
        this.mPictures = mPictures;
    }

    public String getmPicture() {
        return mPicture;
    }

    public void setmPicture(String mPicture) {
        this.mPicture = mPicture;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmRecomUrl() {
        return mRecomUrl;
    }

    public void setmRecomUrl(String mRecomUrl) {
        this.mRecomUrl = mRecomUrl;
    }

    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public int getmGold() {
        return mGold;
    }

    public void setmGold(int mGold) {
        this.mGold = mGold;
    }

    public int getmLeftNumber() {
        return mLeftNumber;
    }

    public void setmLeftNumber(int mLeftNumber) {
        this.mLeftNumber = mLeftNumber;
    }

    public int getmTotalNumber() {
        return mTotalNumber;
    }

    public void setmTotalNumber(int mTotalNumber) {
        this.mTotalNumber = mTotalNumber;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public int getmExType() {
        return mExType;
    }

    public void setmExType(int mExType) {
        this.mExType = mExType;
    }

    public String getmComeFrom() {
        return mComeFrom;
    }

    public void setmComeFrom(String mComeFrom) {
        this.mComeFrom = mComeFrom;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: createFromParcel must read the same types in the same
        // order, so any new field has to go in at the same position on both sides.
        dest.writeString(mId);
        dest.writeString(mName);
        // A null mPictures is written as an empty array. The count goes first so the reader can size its array.
        // writeStringArray also writes its own length, and readStringArray needs the two lengths
        // to match.
        String[] pictures = mPictures != null ? mPictures : new String[0];
        dest.writeInt(pictures.length);
        dest.writeStringArray(pictures);
        dest.writeString(mPicture);
        dest.writeInt(mType);
        dest.writeString(mRecomUrl);
        dest.writeString(mPrice);
        dest.writeInt(mGold);
        dest.writeInt(mLeftNumber);
        dest.writeInt(mTotalNumber);
        dest.writeString(mDescription);
        dest.writeInt(mExType);
        dest.writeString(mComeFrom);
    }

    /**
     * Android looks up this static field by name to rebuild Goods from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel source) {
            Goods goods = new Goods();
            goods.setmId(source.readString());
            goods.setmName(source.readString());
            // The count written earlier sizes the array. For example, three pictures are written
            // as the int 3 followed by the array, so a String[3] is built here and filled.
            String[] pictures = new String[source.readInt()];
            source.readStringArray(pictures);
            // After a round trip this is never null: an item that had no pictures comes back with
            // a zero-length array.
            goods.setmPictures(pictures);
            goods.setmPicture(source.readString());
            goods.setmType(source.readInt());
            goods.setmRecomUrl(source.readString());
            goods.setmPrice(source.readString());
            goods.setmGold(source.readInt());
            goods.setmLeftNumber(source.readInt());
            goods.setmTotalNumber(source.readInt());
            goods.setmDescription(source.readString());
            goods.setmExType(source.readInt());
            goods.setmComeFrom(source.readString());
            return goods;
        }

        @Override
        public Goods[] newArray(int size) {
            // Lets the Parcel machinery allocate typed arrays when reading lists of Goods.
            return new Goods[size];
        }
    };
}
