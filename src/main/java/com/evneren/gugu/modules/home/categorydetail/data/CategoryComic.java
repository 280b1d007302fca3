/*
 * Gson maps each JSON object in the server's list to one CategoryComic, using the @SerializedName
 * keys. The int type is limited at compile time to the three Type constants, which are checked
 * only by lint.
 */
package com.evneren.gugu.modules.home.categorydetail.data;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CategoryComic {
    @SerializedName("obj_id")
    public String id;
    @SerializedName("obj_img")
    public String image;
    @SerializedName("obj_name")
    public String title;
    @SerializedName("obj_author")
    public String author;
    @SerializedName("obj_type")
    public @Type int type;
    @SerializedName("update_time")
    public String time;
    public long views;

    /**
     * 作品类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_COMIC, TYPE_DRAMA, TYPE_MOVIE})
    public @interface Type {}

    /**
     * 漫画
     */
    public static final int TYPE_COMIC = 1;
    public static final int TYPE_DRAMA = 2;
    public static final int TYPE_MOVIE = 3;
}
