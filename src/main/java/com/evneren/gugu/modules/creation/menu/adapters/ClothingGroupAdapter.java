/*
 * Binds each SuitPriceInfo to one clothing-group list row. The row shows a thumbnail requested at
 * the literal size 98 by 98 and the item name. It then shows either a purchased label or a coin
 * icon followed by the cost. QuickRecyclerAdapter supplies the row layout through getLayoutResId
 * and calls convert once for each item it binds.
 */
package com.evneren.gugu.modules.creation.menu.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.SuitPriceInfo;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ClothingGroupAdapter extends QuickRecyclerAdapter<SuitPriceInfo> implements View.OnClickListener {

    private static final int IMAGE_WIDTH = 98;

    public ClothingGroupAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void convert(int i, ViewHolderHelper viewHolderHelper, SuitPriceInfo suitPriceInfo, int i1) {
        viewHolderHelper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuPublicUrl(suitPriceInfo.thumbnail,IMAGE_WIDTH,IMAGE_WIDTH));
        viewHolderHelper.setText(R.id.tv_name,suitPriceInfo.name);
        // Only the value 1 counts as bought; 0 or any other value falls through to the priced
        // label built from cost.
        if(suitPriceInfo.isBuy == 1){
            viewHolderHelper.setText(R.id.tv_buy,"已购买");
        } else {
            viewHolderHelper.setText(R.id.tv_buy,new HtmlStringBuilder()
                    .appendDrawable(R.drawable.icon_coin_24).appendSpace().appendInt(suitPriceInfo.cost).build());
        }
    }

    @Override
    protected int getLayoutResId(int i) {
        return R.layout.item_creation_menu_clothing_group;
    }
}
