/*
 * Background action of JSON type bg_block, whose content comes from a block JSON URL and which
 * uses img as a preview. The constructor gives a new action a random id, stores the preview image
 * as both thumb and img, and starts with no pass effect. blockJsonUrl is left null and must be set
 * separately.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;

/**
 * Flash 块
 */
public class BgBlockAction extends BaseAction {
    private static final long serialVersionUID = 682797062841351870L;
    public static final String JSON_ACTION_NAME = "bg_block";
    //block
    @SerializedName("block")
    public String blockJsonUrl;
    //img,预览图 url
    @SerializedName("img")
    public String img;
    @SerializedName("pass_effect")
    public PassEffectType passEffect;

    public BgBlockAction(@NonNull String name, @NonNull String previewImg) {
        super(JSON_ACTION_NAME);
        this.actionId = SecureUtil.getRandomInt();
        this.name = name;
        this.thumb = previewImg;
        this.img = previewImg;
        // NONE rather than null, so getPassEffectType returns a value for a freshly built action.
        this.passEffect = PassEffectType.NONE;
    }
}
