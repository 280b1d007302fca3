/*
 * Describes a live-room background as either a still image or an animated SVGA effect, chosen by
 * type. Four static factories build the instances. Two of them resize an image URL to the screen
 * size through different Qiniu helpers, one wraps a loaded effect, and one yields an effect
 * background with no entity, used to clear the current effect. Value equality over every field
 * lets callers compare a new background against the current one.
 */
package com.evneren.gugu.module.live.view.vo;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;

import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class BgData {

    /**
     * Values for type. TYPE_STILL objects fill only the still-image fields and TYPE_EFFECT objects
     * fill only the effect fields; the other pair stays null.
     */
    public static final int TYPE_STILL = 0;
    public static final int TYPE_EFFECT = 1;

    public int type;

    /*************** still image ***************/
    public String stillImageName;
    public Uri stillImageUri;

    /*************** effect ***************/
    public String effectName;
    @Nullable
    public SVGAVideoEntity effectEntity;

    /**
     * Rewrites the URL with fixQiniuServerUrl, requesting an image sized to the display's width
     * and height in dp.
     */
    public static BgData newStillImageBg(String name, String imageUrl) {
        Uri transformedUri = QiniuUtil.fixQiniuServerUrl(imageUrl, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp());
        BgData bgData = new BgData();
        bgData.type = TYPE_STILL;
        bgData.stillImageName = name;
        bgData.stillImageUri = transformedUri;
        return bgData;
    }

    /**
     * Same as newStillImageBg, except the URL goes through fixQiniuPublicUrl instead.
     */
    public static BgData newCustomerStillImageBg(String name, String imageUrl) {
        Uri transformedUri = QiniuUtil.fixQiniuPublicUrl(imageUrl, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp());
        BgData bgData = new BgData();
        bgData.type = TYPE_STILL;
        bgData.stillImageName = name;
        bgData.stillImageUri = transformedUri;
        return bgData;
    }

    public static BgData newEffectBg(String name, @Nullable SVGAVideoEntity effectEntity) {
        BgData bgData = new BgData();
        bgData.type = TYPE_EFFECT;
        bgData.effectName = name;
        bgData.effectEntity = effectEntity;
        return bgData;
    }

    /**
     * Builds an effect background with an empty name and a null entity, serving as the marker for
     * no effect.
     */
    public static BgData clearEffectBg() {
        BgData bgData = new BgData();
        bgData.type = TYPE_EFFECT;
        bgData.effectName = "";
        bgData.effectEntity = null;
        return bgData;
    }

    /**
     * All five fields take part, so two still backgrounds with the same name but different URIs
     * are unequal; hashCode hashes the same five fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BgData bgData = (BgData) obj;
        return type == bgData.type &&
                ObjectsCompat.equals(stillImageName, bgData.stillImageName) &&
                ObjectsCompat.equals(stillImageUri, bgData.stillImageUri) &&
                ObjectsCompat.equals(effectName, bgData.effectName) &&
                ObjectsCompat.equals(effectEntity, bgData.effectEntity);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(type, stillImageName, stillImageUri, effectName, effectEntity);
    }
}
