/*
 * Gson reads count and list as separate keys, and nothing here ties count to the size of list.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ComicUserGroupListInfoBean {
    @SerializedName("count")
    public int count;
    @SerializedName("list")
    public List<ComicUserGroupListInfo> list;

    public int getCount() {
        return count;
    }

    public List<ComicUserGroupListInfo> getList() {
        return list;
    }
}
