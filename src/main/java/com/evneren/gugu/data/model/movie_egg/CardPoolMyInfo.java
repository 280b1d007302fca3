/*
 * One of the user's card pools: id, name, poster, owned and total counts, and reddot as a long
 * that defaults to 0.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class CardPoolMyInfo {
    @SerializedName("all_num")
    public int allNum;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("own_num")
    public int ownNum;
    @SerializedName("poster")
    public String poster;
    @SerializedName("reddot")
    public long reddot;
}
