/*
 * Gson model for one atom of a resource, as listed under resatom_list in ResourceInfo. JSON keys
 * are renamed: bound_x and bound_y fill width and height, and default_x and default_y fill x and
 * y. It is Serializable, so it can be written with Java serialization.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceInfoAtom implements Serializable{
    @SerializedName(value = "resatom_id", alternate = "id")
    public String id;
    @SerializedName("title")
    public String name;
    @SerializedName("filename")
    public String fileName;
    @SerializedName("data")
    public String data;
    @SerializedName("is_animated")
    public int    isAnimated;
    @SerializedName("frames")
    public int    frames;
    @SerializedName("fps")
    public int    fps;
    @SerializedName("bound_x")
    public int    width;
    @SerializedName("bound_y")
    public int    height;
    @SerializedName("default_x")
    public int    x;
    @SerializedName("default_y")
    public int    y;
    @SerializedName("limit")
    public int    limit;
    @SerializedName(value = "thumbnail", alternate = {"title_thumb"})
    public String thumbnail;
    /**
     * 资源类型 (4: 超级资源)
     */
    @SerializedName("block_size")
    public int blockSize;

    public ResourceInfoAtom() {
    }

    /**
     * Arguments follow field order, except thumbnail, which is not set here and stays null.
     */
    public ResourceInfoAtom(String id, String name, String fileName, String data,
                            int isAnimated, int frames, int fps, int width, int height,
                            int x, int y, int limit, int blockSize) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.data = data;
        this.isAnimated = isAnimated;
        this.frames = frames;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.limit = limit;
        this.blockSize = blockSize;
    }

    /**
     * True only when blockSize is 4, the same test that ResourceInfo and ResourcePackageInfo use.
     */
    public boolean isVrResource() {
        return this.blockSize == 4;
    }

}
