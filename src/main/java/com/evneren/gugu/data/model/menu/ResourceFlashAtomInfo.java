/*
 * Gson model for one atom of a flash resource: file and image names, title, title image, size and
 * a nested Frames object, each filled from its JSON key.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class ResourceFlashAtomInfo {
    @SerializedName("file_name")
    public String file_name;
    @SerializedName("frames")
    public Frames frames;
    @SerializedName("height")
    public float height;
    @SerializedName("image")
    public String image;
    @SerializedName("res_atom_id")
    public String res_atom_id;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    /**
     * width is an int while height is a float, so a fractional width such as 12.5 makes Gson
     * reject the payload, while a height of 12.5 is accepted.
     */
    @SerializedName("width")
    public int width;

    /**
     * The atom's frames: how many, and how long they take to play.
     */
    public static class Frames {
        @SerializedName("total")
        public int total;
        @SerializedName("duration")
        public int duration;
    }
}
