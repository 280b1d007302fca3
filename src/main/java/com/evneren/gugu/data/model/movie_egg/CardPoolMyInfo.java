package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class CardPoolMyInfo {
    @SerializedName("all_num")
    public int allNum;
    @SerializedName("id")
    public CharSequence id;
    @SerializedName("name")
    public CharSequence name;
    @SerializedName("own_num")
    public int ownNum;
    @SerializedName("poster")
    public CharSequence poster;
    @SerializedName("reddot")
    public boolean reddot;
}
