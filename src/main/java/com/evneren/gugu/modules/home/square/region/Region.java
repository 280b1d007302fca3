/*
 * Gson model for one region entry in the server's JSON, with its counts kept as strings; an
 * instance whose id is null or empty counts as empty, and RegionFragment uses such an instance as
 * its add-region tile.
 */
package com.evneren.gugu.modules.home.square.region;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Region {

    public static final int TYPE_CLUB = 1;
    public static final int TYPE_OFFICIAL = 2;

    @SerializedName("region_id")
    public String id;

    @SerializedName("title")
    public String name;

    @SerializedName("title_image")
    public String avatar;

    @SerializedName("desc")
    public String desc;

    @SerializedName("background_image")
    public String background;

    @SerializedName("content_num")
    public String contentNumStr;

    @SerializedName("fans_num")
    public String fansNumStr;

    @SerializedName("unread_num")
    public String unreadNumString;

    /**
     * RegionFragment opens the official detail screen when this equals 2, the value of
     * TYPE_OFFICIAL; any other value opens the normal detail screen.
     */
    @SerializedName("type")
    public int type;

    public boolean isEmpty() {
        return TextUtils.isEmpty(id);
    }
}
