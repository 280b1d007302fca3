/*
 * Binds one fan-level entry of a privilege introduction: a background picture chosen from the
 * level, and a LiveFansLevelView showing that level and its name.
 */
package com.evneren.gugu.module.live.host.view.fans.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.live.fans.FansPrivilegeIntroduce;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FansPrivilegeIntroduceAdapterItem extends AdapterItem<FansPrivilegeIntroduce.FanLevelInfo> {

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FansPrivilegeIntroduce.FanLevelInfo data, int position) {
        helper.setImageResource(R.id.sdv_icon, getBgImage(data));
        LiveFansLevelView fansLevelTextView = (LiveFansLevelView) helper.getView(R.id.v_fans_level);
        // The badge gets the raw level and name; the clamping in getBgImage applies only to the
        // picture.
        fansLevelTextView.setData(data.fansLevel, data.fansName);
    }

    /**
     * Levels 1 to 5 map to their own picture. Anything above 5 uses the level 5 picture and
     * anything below 1, such as 0 or -2, uses level 1, so a level of 7 gives pic_lv5_182.
     */
    @DrawableRes
    private int getBgImage(@NonNull FansPrivilegeIntroduce.FanLevelInfo data) {
        switch (data.fansLevel) {
            case 1: return R.drawable.pic_lv1_182;
            case 2: return R.drawable.pic_lv2_182;
            case 3: return R.drawable.pic_lv3_182;
            case 4: return R.drawable.pic_lv4_182;
            case 5: return R.drawable.pic_lv5_182;
            default: {
                if (data.fansLevel > 5) {
                    return R.drawable.pic_lv5_182;
                }
                return R.drawable.pic_lv1_182;
            }
        }
    }

    @Override
    protected int getLayoutResId(@NonNull FansPrivilegeIntroduce.FanLevelInfo data) {
        return R.layout.item_fans_privilege_introduce;
    }
}
