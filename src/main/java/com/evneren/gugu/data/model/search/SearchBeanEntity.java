/*
 * Holds one search response with a separate Gson-mapped list for each result type: authors,
 * singles, comic groups, drama groups, channels, clubs and movies. listNum comes from "list_num".
 * A list whose key is absent from the JSON stays null, so callers check before use. The eight int
 * constants, 0 to 7, make up the value set of the SearchType annotation.
 */
package com.evneren.gugu.data.model.search;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SearchBeanEntity {
    @SerializedName("user_list")
    private List<SearchAuthorEntity> userList;
    @SerializedName("single_list")
    private List<SearchSingleEntity> singleList;
    @SerializedName("comic_group_list")
    private List<SearchComicSerialsEntity> comicGroupList;
    @SerializedName("drama_group_list")
    private List<SearchComicPlaysSerialsEntity> dramaGroupList;
    @SerializedName("channel_list")
    private List<SearchChannelEntity> channelList;
    @SerializedName("club_list")
    private List<SearchClubEntity> clubList;
    @SerializedName("movie_list")
    private List<SearchMovieSerialsEntity> movieList;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    @SerializedName("list_num")
    SearchNumEntity listNum;

    public SearchNumEntity getListNum() {
        return listNum;
    }

    public void setListNum(SearchNumEntity listNum) {
        this.listNum = listNum;
    }

    public List<SearchAuthorEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<SearchAuthorEntity> userList) {
        this.userList = userList;
    }

    public List<SearchSingleEntity> getSingleList() {
        return singleList;
    }

    public void setSingleList(List<SearchSingleEntity> singleList) {
        this.singleList = singleList;
    }

    public List<SearchComicSerialsEntity> getComicGroupList() {
        return comicGroupList;
    }

    public void setComicGroupList(List<SearchComicSerialsEntity> comicGroupList) {
        this.comicGroupList = comicGroupList;
    }

    public List<SearchComicPlaysSerialsEntity> getDramaGroupList() {
        return dramaGroupList;
    }

    public void setDramaGroupList(List<SearchComicPlaysSerialsEntity> dramaGroupList) {
        this.dramaGroupList = dramaGroupList;
    }

    public List<SearchChannelEntity> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<SearchChannelEntity> channelList) {
        this.channelList = channelList;
    }

    public List<SearchClubEntity> getClubList() {
        return clubList;
    }

    public void setClubList(List<SearchClubEntity> clubList) {
        this.clubList = clubList;
    }

    public List<SearchMovieSerialsEntity> getMovieList() {
        return movieList;
    }

    public void setMovieList(List<SearchMovieSerialsEntity> movieList) {
        this.movieList = movieList;
    }

    /**
     * IntDef lets lint flag a SearchType-annotated int that is not one of the listed constants.
     * SOURCE retention keeps the annotation out of compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_ALL, TYPE_HOT_AUTHOR, TYPE_COMIC, TYPE_COMIC_PLAYS, TYPE_CHANNEL, TYPE_COMIC_CLUB, TYPE_MOVIE, TYPE_SINGLE})
    public @interface SearchType {

    }

    /**
     * TYPE_ALL is 0, the same value an unset int field holds by default.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_HOT_AUTHOR = 1;//作者
    public static final int TYPE_COMIC = 2;//单篇作品
    public static final int TYPE_COMIC_PLAYS = 3;//连载
    public static final int TYPE_CHANNEL = 4;//电台
    public static final int TYPE_COMIC_CLUB = 5;//漫友圈
    public static final int TYPE_MOVIE = 6;//连载
    public static final int TYPE_SINGLE = 7;//单篇
}
