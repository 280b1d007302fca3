/*
 * Static background action of JSON type bg_img that shows a single image. The constructor assigns
 * a random id, stores the given image URL as both thumb and img, and starts with no pass effect.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;

/**
 * 静态背景
 */
public class BgImageAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "bg_img";
    //img
    @SerializedName("img")
    public String img;
    @SerializedName("pass_effect")
    public PassEffectType passEffect;

    public BgImageAction(@NonNull String name, @NonNull String previewImg) {
        super(JSON_ACTION_NAME);
        this.actionId = SecureUtil.getRandomInt();
        this.name = name;
        this.thumb = previewImg;
        this.img = previewImg;
        this.passEffect = PassEffectType.NONE;
    }
}
