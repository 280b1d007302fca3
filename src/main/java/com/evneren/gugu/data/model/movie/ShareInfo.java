/*
 * Gson-mapped share payload holding a title, text, image address and target link. It is
 * Serializable, so it can be stored or passed as one object through Java serialization.
 */
package com.evneren.gugu.data.model.movie;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    /**
     * 标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 内容
     */
    @SerializedName("content")
    public String content;
    /**
     * 图片地址
     */
    @SerializedName("title_image")
    public String imageUrl;
    /**
     * 跳转地址
     */
    @SerializedName("jump_url")
    public String jumpUrl;
    private static final long serialVersionUID = -6412471022597220502L;
}
