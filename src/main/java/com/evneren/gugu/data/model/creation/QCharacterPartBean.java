/*
 * Gson fills this with one character part resource: its category and resource id, an int sp type,
 * and a QMaterialBean for each of three views (front, right and right back).
 */
package com.evneren.gugu.data.model.creation;

import com.google.gson.annotations.SerializedName;

public class QCharacterPartBean {
    @SerializedName("category_id")
    public String category_id;
    @SerializedName("front")
    public QMaterialBean front;
    @SerializedName("res_id")
    public String res_id;
    @SerializedName("right")
    public QMaterialBean right;
    @SerializedName("right_back")
    public QMaterialBean right_back;
    @SerializedName("sp_type")
    public int sp_type;
}
