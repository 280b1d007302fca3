/*
 * Gson reads count, a list of UserSingleComic and a nested share_info. Only ShareInfo has a
 * getter, so the outer fields are read directly.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserSingleComicList {
    @SerializedName("count")
    public int count;
    @SerializedName("list")
    public List<UserSingleComic> list;
    @SerializedName("share_info")
    public ShareInfo share_info;

    public static class ShareInfo {
        @SerializedName("drama_share_desc")
        private String drama_share_desc;

        public String getDrama_share_desc() {
            return drama_share_desc;
        }
    }
}
