/*
 * Background action of JSON type bg_color that fills the scene with a single color string. The
 * constructor gives it a random id, a fixed display name, an empty thumb and no pass effect.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;

/**
 * 颜色块
 */
public class BgColorAction extends BaseAction {
    private static final long serialVersionUID = 1322121302957195131L;
    public static final String JSON_ACTION_NAME = "bg_color";
    @SerializedName("color")
    public String color;
    @SerializedName("pass_effect")
    public PassEffectType passEffect;

    public BgColorAction(@NonNull String color) {
        super(JSON_ACTION_NAME);
        this.actionId = SecureUtil.getRandomInt();
        this.name = "纯色";
        // The thumb is an empty string rather than null, since this class has no image to preview.
        this.thumb = "";
        this.color = color;
        this.passEffect = PassEffectType.NONE;
    }
}
