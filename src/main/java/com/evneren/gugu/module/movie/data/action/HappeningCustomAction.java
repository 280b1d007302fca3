/*
 * Event action of JSON type happening_custom that combines a default background image with a
 * custom block JSON URL. It is shaped like BgBlockAction but is categorized as Happening.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 自定义 Flash 块
 *
 * @see BgBlockAction
 */
public class HappeningCustomAction extends BaseAction {
    private static final long serialVersionUID = 5715756264720205836L;
    public static final String JSON_ACTION_NAME = "happening_custom";
    //默认背景
    @SerializedName("img")
    public String img;
    //自定义Flash Block Json Url
    @SerializedName("block")
    public String blockJsonUrl;

    public HappeningCustomAction() {
        super(JSON_ACTION_NAME);
    }
}
