/*
 * Gson-mapped item of the newest list: SerializedName binds each field to its obj_ key, and the
 * Type IntDef limits type to the two TYPE constants.
 */
package com.evneren.gugu.modules.home.newest.data;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class NewestVO {
    public static final int TYPE_SERIAL = 1;
    public static final int TYPE_DRAMA = 2;

    /**
     * Source retention means the check happens only at lint time; any other int from the server is
     * still stored at runtime.
     */
    @IntDef({TYPE_SERIAL, TYPE_DRAMA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @SerializedName("obj_id")
    public int id;
    @SerializedName("obj_img")
    public String img;
    @SerializedName("obj_name")
    public String title;
    @SerializedName("obj_desc")
    public String desc;
    @SerializedName("obj_tag")
    public List<String> tags;
    @SerializedName("obj_type")
    @Type
    public int type; // 1-连载 2-剧集
    @SerializedName("obj_time")
    public long timestamp;
}
