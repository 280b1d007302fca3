/*
 * Binds one card style into a grid cell: a sized thumbnail, the title, a corner badge and a status
 * label. Every bind first resets the title colour, badge visibility and label. The isActive branch
 * then picks the limited badge and status text; otherwise the VIP flag alone decides the badge.
 */
package com.evneren.gugu.modules.spdiy.card.edit.style;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class StyleAdapterItem extends AdapterItem<CardStyleInfo> {
    /**
     * Cells use a third of the screen width in dp, and the height follows the 1.3176 ratio. A 360
     * dp screen gives 120 by 91, since 120 / 1.3176 ≈ 91.07 is truncated.
     */
    private static final int WIDTH_DP = DisplayUtils.getWidthDp()/3;
    private static final int HEIGHT_DP =(int) (WIDTH_DP/1.3176);

    @Override
    protected int getLayoutResId(@NonNull CardStyleInfo data) {
        return R.layout.item_spdiy_card_style;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CardStyleInfo data, int position) {
        // The thumbnail URL is rewritten by QiniuUtil with the cell's width and height in dp.
        helper.setImageURI(R.id.sdv_style_preview, QiniuUtil.fixQiniuServerUrl(data.thumbImage,WIDTH_DP,HEIGHT_DP));
        helper.setVisible(R.id.iv_vip_exclusive,data.isVipInt == 1);
        // Defaults are reapplied on every bind, so a reused row doesn't keep the purple title or
        // the state label from an active style.
        helper.setTextColor(R.id.tv_style_name, ResourcesUtils.getColor(R.color.color_222222));
        helper.setText(R.id.tv_style_name,data.title);
        helper.setVisible(R.id.tv_state,false);
        if (data.isActive==1){
            helper.setVisible(R.id.iv_vip_exclusive,true);
            helper.setImageResource(R.id.iv_vip_exclusive,R.drawable.bq_xianliang);
            helper.setTextColor(R.id.tv_style_name, ResourcesUtils.getColor(R.color.color_7653fb));
            // The label is hidden for activeStatus 2 and shown for every other value. Values 1 and
            // 3 set card_style_no_get and 0 sets card_style_ho_start; any other shown value keeps
            // whatever text the row last had.
            helper.setVisibility(R.id.tv_state,data.activeStatus==2? View.GONE: View.VISIBLE);
            if (data.activeStatus==3||data.activeStatus==1){
                helper.setText(R.id.tv_state,R.string.card_style_no_get);
            }else if(data.activeStatus==0){
                helper.setText(R.id.tv_state,R.string.card_style_ho_start);
            }
        }else {
            // Non-active styles show the VIP badge image only when isVipInt is 1, matching the
            // visibility already set from the same flag.
            if (data.isVipInt==1){
                helper.setVisible(R.id.iv_vip_exclusive,true);
                helper.setImageResource(R.id.iv_vip_exclusive,R.drawable.pic_huiyuanzhuanshu);
            }else {
                helper.setVisible(R.id.iv_vip_exclusive,false);
            }
        }
    }
}
