/*
 * One selectable animation: id, size, distance, selection state and images, plus two Properties
 * sets under from_properties and to_properties.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class AnimationInfo {
    @SerializedName("animation_id")
    public String animation_id;
    @SerializedName("distance")
    public int distance;
    @SerializedName("from_properties")
    public AnimationInfo.Properties from_properties;
    @SerializedName("height")
    public int height;
    /**
     * is_select is a real boolean, while width, height and distance are ints.
     */
    @SerializedName("is_select")
    public boolean is_select;
    @SerializedName("select_image")
    public String select_image;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("to_properties")
    public AnimationInfo.Properties to_properties;
    @SerializedName("width")
    public int width;

    /**
     * A transform held as floats: alpha, x and y movement, rotation, and x and y scale; an absent
     * key leaves its value at 0, and this holds for the scales too.
     */
    public static class Properties {
        @SerializedName("alpha")
        public float alpha;
        @SerializedName("move_x")
        public float move_x;
        @SerializedName("move_y")
        public float move_y;
        @SerializedName("rotation")
        public float rotation;
        @SerializedName("scale_x")
        public float scale_x;
        @SerializedName("scale_y")
        public float scale_y;
    }
}
