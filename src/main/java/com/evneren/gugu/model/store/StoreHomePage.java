/*
 * Store home page payload that Gson fills from JSON: a gold balance, a remaining time, goods
 * categories and three goods lists. The list element type T is chosen by the caller. Gson can only
 * build T objects if it is given the full parameterized type, for example through a TypeToken.
 * Without that, it cannot know which class the elements should be.
 */
package com.evneren.gugu.model.store;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreHomePage<T> {
    @SerializedName("my_gold")
    private int mMyGold;
    /**
     * A long, unlike the int fields, so large time values from the JSON are not cut off.
     */
    @SerializedName("left_time")
    private long mLeftTime;
    @SerializedName("limit_list")
    private List<T> mLimitGoodsList;
    /**
     * Unlike the other lists, this one has a fixed element type and does not depend on T.
     */
    @SerializedName("item_types")
    private List<GoodsType> mGoodsTypeList;
    @SerializedName("recom_list")
    private List<T> mRecomGoodsList;
    /**
     * Any of the lists stays null when its key is missing from the JSON.
     */
    @SerializedName("latest_list")
    private List<T> mLatestList;


    public int getmMyGold() {
        return mMyGold;
    }

    public void setmMyGold(int mMyGold) {
        this.mMyGold = mMyGold;
    }

    public long getmLeftTime() {
        return mLeftTime;
    }

    public void setmLeftTime(long mLeftTime) {
        this.mLeftTime = mLeftTime;
    }

    public List<T> getmLimitGoodsList() {
        return mLimitGoodsList;
    }

    public void setmLimitGoodsList(List<T> mLimitGoodsList) {
        this.mLimitGoodsList = mLimitGoodsList;
    }

    public List<GoodsType> getmGoodsTypeList() {
        return mGoodsTypeList;
    }

    public void setmGoodsTypeList(List<GoodsType> mGoodsTypeList) {
        this.mGoodsTypeList = mGoodsTypeList;
    }

    public List<T> getmRecomGoodsList() {
        return mRecomGoodsList;
    }

    public void setmRecomGoodsList(List<T> mRecomGoodsList) {
        this.mRecomGoodsList = mRecomGoodsList;
    }

    public List<T> getmLatestList() {
        return mLatestList;
    }

    public void setmLatestList(List<T> mLatestList) {
        this.mLatestList = mLatestList;
    }
}
