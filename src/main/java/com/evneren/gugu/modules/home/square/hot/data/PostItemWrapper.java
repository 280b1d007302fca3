/*
 * One page of feed results as Gson parses it: the post list plus the page number it came with.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *  推荐数据包装类
 */

public class PostItemWrapper {

    @SerializedName("list")
    public List<PostItem> postItems;
    @SerializedName("page")
    public int page;

}
