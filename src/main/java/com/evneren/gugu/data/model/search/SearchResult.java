/*
 * Holds one search response as Gson maps it from JSON: a per-type count object, one list per
 * result kind, and a group count. It has no logic and no Parcel support. Each getter returns the
 * stored list itself, so changes a caller makes through it show up in this object. A key missing
 * from the JSON leaves its list null and groupNum at 0, so callers must check for null before
 * iterating.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.square.SquarePostInfo;

import java.util.List;

public class SearchResult {
    /**
     * Counts arrive in their own object under list_num rather than being derived from the sizes of
     * the lists below.
     */
    @SerializedName("list_num")
    private SearchTypeResultCount listNum;
    @SerializedName("user_list")
    private List<SearchAuthor> userList;
    @SerializedName("single_list")
    private List<SearchSingleWorks> singleList;
    @SerializedName("comic_group_list")
    private List<SearchComicSerials> comicGroupList;
    /**
     * The JSON key says drama, while the element type is SearchComicPlaySerials.
     */
    @SerializedName("drama_group_list")
    private List<SearchComicPlaySerials> dramaGroupList;
    @SerializedName("channel_list")
    private List<SearchChannel> channelList;
    @SerializedName("club_list")
    private List<SearchClub> clubList;
    @SerializedName("movie_list")
    private List<SearchMovieSerials> movieList;
    /**
     * A plain int, so it reads 0 both when the JSON sends zero and when the key is absent.
     */
    @SerializedName("group_num")
    private int groupNum;
    /**
     * Posts reuse SquarePostInfo from the square package rather than a search-specific type.
     */
    @SerializedName("post_list")
    private List<SquarePostInfo> postList;
    @SerializedName("topic_list")
    private List<SearchTopic> topicList;

    public SearchTypeResultCount getListNum() {
        return listNum;
    }

    public void setListNum(SearchTypeResultCount listNum) {
        this.listNum = listNum;
    }

    public List<SearchAuthor> getUserList() {
        return userList;
    }

    public void setUserList(List<SearchAuthor> userList) {
        this.userList = userList;
    }

    public List<SearchSingleWorks> getSingleList() {
        return singleList;
    }

    public void setSingleList(List<SearchSingleWorks> singleList) {
        this.singleList = singleList;
    }

    public List<SearchComicSerials> getComicGroupList() {
        return comicGroupList;
    }

    public void setComicGroupList(List<SearchComicSerials> comicGroupList) {
        this.comicGroupList = comicGroupList;
    }

    public List<SearchComicPlaySerials> getDramaGroupList() {
        return dramaGroupList;
    }

    public void setDramaGroupList(List<SearchComicPlaySerials> dramaGroupList) {
        this.dramaGroupList = dramaGroupList;
    }

    public List<SearchChannel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<SearchChannel> channelList) {
        this.channelList = channelList;
    }

    public List<SearchClub> getClubList() {
        return clubList;
    }

    public void setClubList(List<SearchClub> clubList) {
        this.clubList = clubList;
    }

    public List<SearchMovieSerials> getMovieList() {
        return movieList;
    }

    public void setMovieList(List<SearchMovieSerials> movieList) {
        this.movieList = movieList;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public List<SquarePostInfo> getPostList() {
        return postList;
    }

    public void setPostList(List<SquarePostInfo> postList) {
        this.postList = postList;
    }

    public List<SearchTopic> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<SearchTopic> topicList) {
        this.topicList = topicList;
    }
}
