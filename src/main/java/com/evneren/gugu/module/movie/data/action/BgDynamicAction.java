/*
 * Background action of JSON type bg_dynamic, built from a list of MovieFlashEntity entries, with
 * img as a preview. The constructor works like BgImageAction's: a random id, the preview used as
 * thumb and img, and no pass effect. entities stays null until it is assigned. No serialVersionUID
 * is declared, so the serialization runtime computes one from the class for cloneTo.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;

import java.util.List;

/**
 * 动态背景
 */
public class BgDynamicAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "bg_dynamic";
    //img,预览图 url
    @SerializedName("img")
    public String img;
    @SerializedName("entities")
    public List<MovieFlashEntity> entities;
    @SerializedName("pass_effect")
    public PassEffectType passEffect;

    public BgDynamicAction(@NonNull String name, @NonNull String previewImg) {
        super(JSON_ACTION_NAME);
        this.actionId = SecureUtil.getRandomInt();
        this.name = name;
        this.thumb = previewImg;
        this.img = previewImg;
        this.passEffect = PassEffectType.NONE;
    }
}
