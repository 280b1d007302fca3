/*
 * Event action of JSON type happening_img that shows a single image; ActionType categorizes it as
 * Happening.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 事件图片
 */
public class HappeningImageAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "happening_img";
    @SerializedName("img")
    public String img;//image

    public HappeningImageAction() {
        super(JSON_ACTION_NAME);
    }
}
