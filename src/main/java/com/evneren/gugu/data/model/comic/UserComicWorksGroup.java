/*
 * Gson reads a user's comic group entry: counts, a SerialLevel, tags, purchase and apply ints, and
 * an optional UserSingleComic in singleInfo. Callers can set hasCache, which is read from
 * has_cache, and singleInfo, so either may differ from the loaded values. Every other field has
 * only a getter.
 */
package com.evneren.gugu.data.model.comic;

import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.SerialLevel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserComicWorksGroup {
    @SerializedName("able_star_num")
    public int able_star_num;
    @SerializedName("can_apply")
    public int can_apply;
    @SerializedName("comic_count")
    public int comic_count;
    @SerializedName("group_level")
    public SerialLevel groupLevel;
    @SerializedName("group_id")
    public String group_id;
    /**
     * The Java name is isPurchase and the JSON key is is_purchase. It is read through
     * getIsPurchase.
     */
    @SerializedName("is_purchase")
    public int isPurchase;
    @SerializedName("last_update")
    public String last_update;
    @SerializedName("latest_index")
    public int latest_index;
    /**
     * A missing single_info key leaves this null, so callers must check it before reading its
     * fields.
     */
    @SerializedName("single_info")
    public UserSingleComic singleInfo;
    @SerializedName("tags_arr")
    public List<Tag> tags_arr;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("type")
    public int type;
    @SerializedName("type_name")
    public String type_name;
    @SerializedName("unread_num")
    public int unread_num;
    /**
     * A missing has_cache key leaves this false.
     */
    @SerializedName("has_cache")
    public boolean hasCache;

    public int getAble_star_num() {
        return able_star_num;
    }

    public int getCan_apply() {
        return can_apply;
    }

    public int getComic_count() {
        return comic_count;
    }

    public SerialLevel getGroupLevel() {
        return groupLevel;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getIsPurchase() {
        return isPurchase;
    }

    public String getLast_update() {
        return last_update;
    }

    public int getLatest_index() {
        return latest_index;
    }

    public UserSingleComic getSingleInfo() {
        return singleInfo;
    }

    public List<Tag> getTags_arr() {
        return tags_arr;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public int getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public boolean isHasCache() {
        return hasCache;
    }

    /**
     * Overwrites the value Gson read from has_cache.
     */
    public void setHasCache(boolean hasCache) {
        this.hasCache = hasCache;
    }

    /**
     * Swaps the whole UserSingleComic reference and leaves the previous object unchanged.
     */
    public void setSingleInfo(UserSingleComic singleInfo) {
        this.singleInfo = singleInfo;
    }
}
