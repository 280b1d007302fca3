/*
 * Event action of JSON type happening_res, built from a list of MovieFlashEntity entries. No
 * serialVersionUID is declared, so one is computed from the class.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;

import java.util.List;

/**
 * Flash 块
 */
public class HappeningResAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "happening_res";
    @SerializedName("entities")
    public List<MovieFlashEntity> entities;

    public HappeningResAction() {
        super(JSON_ACTION_NAME);
    }
}
