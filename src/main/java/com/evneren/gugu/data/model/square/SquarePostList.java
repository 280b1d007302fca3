/*
 * Gson wrapper for one page of posts: the list and the page number.
 */
package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SquarePostList {
    @SerializedName("list")
    public List<SquarePostInfo> list;
    @SerializedName("page")
    public int page;

    public SquarePostList() {
    }
}
