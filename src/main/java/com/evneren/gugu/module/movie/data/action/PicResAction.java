/*
 * Foreground action of JSON type pic_res, made of MovieFlashEntity entries. It and PicEffectAction
 * both fall under the Pic category.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;

import java.util.List;

/**
 * 前景 Flash
 */
public class PicResAction extends BaseAction {

    public static final String JSON_ACTION_NAME = "pic_res";//flash
    //entities
    @SerializedName("entities")
    public List<MovieFlashEntity> entities;

    public PicResAction() {
        super(JSON_ACTION_NAME);
    }
}
