/*
 * Gson model of one entry tile in the square: id, title, description, image url, an entry kind
 * read from sp_type, and navigation data read from type, redirecting_url and redirecting_id. The
 * IntDef annotations restrict the two int kinds only during lint checks, not at runtime, so any
 * server value is stored as is. showRedDot defaults to false and is changed on the client side.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 广场热门Item
 */

public class SquareEntry {

    @IntDef({TYPE_COVER_SHOP, TYPE_CLUB, TYPE_MYD, TYPE_REWARD,TYPE_LOTTERY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntryType{}

    /**
     * The codes are not consecutive (0, 8, 9, 11, 12), so they cannot serve as list indices.
     */
    public static final int TYPE_COVER_SHOP = 0;
    public static final int TYPE_CLUB = 9;
    public static final int TYPE_MYD = 8;
    public static final int TYPE_REWARD = 11;
    public static final int TYPE_LOTTERY = 12;

    @SerializedName("block_id")
    public int id;

    /**
     * title and desc have no SerializedName, so Gson reads them from JSON keys with the same
     * names.
     */
    public String title;
    public String desc;

    @SerializedName("img_url")
    public String imageUrl;

    /**
     * BannerBlockView switches on this value when a tile is clicked; a code outside the listed
     * five makes the click do nothing.
     */
    @SerializedName("sp_type")
    @EntryType
    public int type;

    /**
     * The JSON key "type" fills navigationType, while the field named type is read from "sp_type".
     */
    @SerializedName("type")
    @NavigationEntry
    public int navigationType;

    @SerializedName("redirecting_url")
    public String navWebUrl;

    @SerializedName("redirecting_id")
    public int navId;

    /**
     * SquareEntry keeps Object's equals, so list lookups of an entry find only the same instance.
     */
    public boolean showRedDot = false;

    @IntDef({NAVIGATE_TO_H5, NAVIGATE_TO_ACTIVITY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationEntry{}

    public static final int NAVIGATE_TO_H5 = 1;
    public static final int NAVIGATE_TO_ACTIVITY = 2;
}
