/*
 * Holds the hit count for each search category, one int per list kind, with each field bound to a
 * JSON key by SerializedName. It has only plain getters and setters, with no derived totals and no
 * parceling.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索结果 搜索到的条目数
 */

public class SearchNumEntity {

    /**
     * If a key is missing from the JSON, Gson leaves its field at the int default of 0. A zero
     * therefore means either no hits or no key.
     */
    @SerializedName("user_list_num")
    private int userListNum;
    @SerializedName("comic_group_list_num")
    private int comicGroupListNum;
    @SerializedName("drama_group_list_num")
    private int dramaGroupListNum;
    @SerializedName("channel_list_num")
    private int channelListNum;
    @SerializedName("club_list_num")
    private int clubListNum;
    /**
     * The movie and single counts sit beside the user, comic, drama, channel and club counts.
     * Together they give seven independent totals, and none is checked for negatives.
     */
    @SerializedName("movie_list_num")
    private int movieListNum;
    @SerializedName("single_list_num")
    private int singleListNum;

    public int getUserListNum() {
        return userListNum;
    }

    public void setUserListNum(int userListNum) {
        this.userListNum = userListNum;
    }

    public int getComicGroupListNum() {
        return comicGroupListNum;
    }

    public void setComicGroupListNum(int comicGroupListNum) {
        this.comicGroupListNum = comicGroupListNum;
    }

    public int getDramaGroupListNum() {
        return dramaGroupListNum;
    }

    public void setDramaGroupListNum(int dramaGroupListNum) {
        this.dramaGroupListNum = dramaGroupListNum;
    }

    public int getChannelListNum() {
        return channelListNum;
    }

    public void setChannelListNum(int channelListNum) {
        this.channelListNum = channelListNum;
    }

    public int getClubListNum() {
        return clubListNum;
    }

    public void setClubListNum(int clubListNum) {
        this.clubListNum = clubListNum;
    }

    public int getMovieListNum() {
        return movieListNum;
    }

    public void setMovieListNum(int movieListNum) {
        this.movieListNum = movieListNum;
    }

    public int getSingleListNum() {
        return singleListNum;
    }

    public void setSingleListNum(int singleListNum) {
        this.singleListNum = singleListNum;
    }


}
