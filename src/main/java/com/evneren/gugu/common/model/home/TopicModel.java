/*
 * Topic record filled by Gson: each @SerializedName binds a snake_case JSON key to an m-prefixed
 * field. The getters and setters keep the m in their names, such as getmTitle for topic_name.
 */
package com.evneren.gugu.common.model.home;

import com.google.gson.annotations.SerializedName;

public class TopicModel {
    @SerializedName("id")
    private int mId;

    @SerializedName("topic_name")
    private String mTitle;

    /**
     * banner1 and banner2 are kept as separate strings in mBanner1 and mBanner2, each with its own
     * getter and setter.
     */
    @SerializedName("banner1")
    private String mBanner1;

    @SerializedName("banner2")
    private String mBanner2;

    /**
     * The works key lands in mComics and views in mViews, and Gson reads both as ints.
     */
    @SerializedName("works")
    private int mComics;

    @SerializedName("views")
    private int mViews;

    @SerializedName("intro")
    private String mIntro;

    /**
     * has_follow is kept as the raw int from the JSON; this class attaches no meaning to its
     * values.
     */
    @SerializedName("has_follow")
    private int mHasFollow;

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getmComics() {
        return mComics;
    }

    public void setmComics(int mComics) {
        this.mComics = mComics;
    }

    public int getmViews() {
        return mViews;
    }

    public void setmViews(int mViews) {
        this.mViews = mViews;
    }

    public String getmIntro() {
        return mIntro;
    }

    public void setmIntro(String mIntro) {
        this.mIntro = mIntro;
    }

    public String getmBanner1() {
        return mBanner1;
    }

    public void setmBanner1(String mBanner1) {
        this.mBanner1 = mBanner1;
    }

    public String getmBanner2() {
        return mBanner2;
    }

    public void setmBanner2(String mBanner2) {
        this.mBanner2 = mBanner2;
    }

    public int getmHasFollow() {
        return mHasFollow;
    }

    public void setmHasFollow(int mHasFollow) {
        this.mHasFollow = mHasFollow;
    }
}
