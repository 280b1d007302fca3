/*
 * Shows a confirmation dialog for spending stars on a store item. It fills in the remaining star
 * balance, an icon chosen by resource type, the amount bought and the star cost, then wires the
 * buy button. Tapping buy calls the caller's listener and then closes the dialog. The button is
 * disabled up front when the cost exceeds the balance.
 */
package com.evneren.gugu.module.school.store.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.starstore.StoreItemEntity;
import com.evneren.lib.core.common.TypeParseUtil;

public class StarStoreDialog extends BaseDialog {

    public interface BuyResourceListener{
        void onBuyBtnClick();
    }

    public StarStoreDialog(Context context, StoreItemEntity storeItemEntity,String surplusAward, final BuyResourceListener listener) {
        super(context);

        init(context,storeItemEntity,surplusAward,listener);
    }


    /**
     * surplusAward is both shown as text and parsed for the affordability check below, so it
     * should hold a number.
     */
    private void init(Context context, StoreItemEntity storeItemEntity,String surplusAward, final BuyResourceListener listener){
        View contentView = View.inflate(context, R.layout.dialog_star_store,null);

        ((TextView) contentView.findViewById(R.id.tv_surplus_star)).setText(surplusAward);

        // resource type: 1 = diamond, 2 = coin, 3 = fzq
        ImageView ivGoodsType = (ImageView) contentView.findViewById(R.id.iv_dialog_goods_type);
        // Any other resource type leaves the icon as the layout defines it.
        if(storeItemEntity.getResourceType() == 1){
            ivGoodsType.setImageResource(R.drawable.icon_diamond_60);
        }else if(storeItemEntity.getResourceType() == 2){
            ivGoodsType.setImageResource(R.drawable.icon_coin_60);
        }else if(storeItemEntity.getResourceType() == 3){
            ivGoodsType.setImageResource(R.drawable.icon_fzq_60);
        }

        ((TextView) contentView.findViewById(R.id.tv_buy_resource_num)).setText(String.valueOf(storeItemEntity.getResourceValue()));
        ((TextView) contentView.findViewById(R.id.tv_cost_stars)).setText(String.valueOf(storeItemEntity.getCostStarNum()));

        View submitBtn = contentView.findViewById(R.id.btn_sure_to_buy);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so callers must pass one; it runs
                // before the dialog is dismissed.
                listener.onBuyBtnClick();
                dismiss();
            }
        });

        // Example: a cost of 30 with surplusAward parsed as 20 gives 30 > 20, so the button is
        // disabled; equal values keep it enabled.
        if (storeItemEntity.getCostStarNum() > TypeParseUtil.parseInt(surplusAward)) {
            submitBtn.setEnabled(false);
        }

        setContentView(contentView);
    }
}
