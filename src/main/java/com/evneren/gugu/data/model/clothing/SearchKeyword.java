/*
 * Holds one search suggestion: the keyword shown to the user, the keyword actually searched, a hot
 * flag, and a search type.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class SearchKeyword {
    @SerializedName("is_hot")
    public int isHot;

    @SerializedName("search_type")
    public int searchType;

    @SerializedName("display_keyword")
    public String keyword;

    @SerializedName("search_keyword")
    public String searchKeyword;
}
