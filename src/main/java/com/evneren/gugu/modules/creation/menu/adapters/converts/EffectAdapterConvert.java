/*
 * Renders one PicEffectInfo as a resource tile. A BLINKING effect shows a default picture covered
 * by the effect's color. Any other type shows an icon looked up by effect name. The name label is
 * shown only for SHOCK effects, and both flag views are always hidden. scaleType lets the caller
 * change the cover's scaling before rows are bound.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import android.graphics.drawable.ColorDrawable;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.model.menu.PicEffectInfo;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.HashMap;
import java.util.Map;

public class EffectAdapterConvert extends AdapterConvert<PicEffectInfo> {

    /**
     * Maps effect names to icons. Only get is overridden, so a missing or null name returns the
     * icon_dd_zc drawable, while containsKey and iteration still see just the five entries.
     */
    public static final Map<String,Integer> ICON_MAP = new HashMap<String,Integer>(){
        {
            put("强烈震动", R.drawable.icon_dd_ql);
            put("正常震动", R.drawable.icon_dd_zc);
            put("微弱震动", R.drawable.icon_dd_wr);
            put("上下抖动", R.drawable.icon_dd_sx);
            put("左右抖动", R.drawable.icon_dd_zy);
        }

        @Override
        public Integer get(Object key) {
            Integer resId = super.get(key);
            return resId == null ? R.drawable.icon_dd_zc : resId;
        }
    };
    /**
     * The scaling is reapplied on each bind, so changing it affects rows bound after the call.
     */
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;


    public EffectAdapterConvert() {
        super(R.layout.item_creation_menu_resource, PicEffectInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper viewHolderHelper, PicEffectInfo effectInfo, int i) {
        SimpleDraweeView sdvCover = (SimpleDraweeView) viewHolderHelper.getView(R.id.sdv_cover);
        sdvCover.getHierarchy().setActualImageScaleType(scaleType);

        if(effectInfo.type == PicEffectInfo.EffectType.BLINKING) {
            sdvCover.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_morentu));
            // The effect's color is stored as RGBA and is reordered to ARGB, which ColorDrawable
            // expects, before it becomes the overlay.
            sdvCover.getHierarchy().setOverlayImage(new ColorDrawable(CreationUtil.convertRGBAToARGBColor(effectInfo.color)));
        } else {
            sdvCover.setImageURI(UriUtil.getUriForResourceId(ICON_MAP.get(effectInfo.name)));
            // Clearing the overlay matters because views are recycled. A row that once showed a
            // BLINKING effect would otherwise keep its color cover.
            sdvCover.getHierarchy().setOverlayImage(null);
        }
        viewHolderHelper.setText(R.id.tv_name,effectInfo.name);

        viewHolderHelper.setVisible(R.id.tv_flag_number,false);
        viewHolderHelper.setVisible(R.id.iv_flag_new,false);
        // The label gets its text for every type but is visible only for SHOCK.
        viewHolderHelper.setVisible(R.id.tv_name,effectInfo.type == PicEffectInfo.EffectType.SHOCK);
    }

    public EffectAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }
}
