/*
 * Binds one Reward to a cell of the reward grid and opens that reward's detail screen on tap.
 * ContentFragment lists it in setupDataRegister; onCreateHolder builds RewardItemHolder, whose
 * setData fills the cell's views each time it is bound.
 */
package com.evneren.gugu.modules.home.square.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.home.square.reward.data.Reward;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;

public class RewardItemRegister extends AbsSingleRecyclerRegister<Reward> {

    public RewardItemRegister() {
        super(R.layout.recycler_item_reward_grid);
    }

    @Override
    public Class<? extends Reward> getDataClass() {
        return Reward.class;
    }

    @Override
    public BaseRecyclerHolder<Reward> onCreateHolder(View view, int viewType) {
        return new RewardItemHolder(view, viewType);
    }

    private class RewardItemHolder extends BaseRecyclerHolder<Reward> {

        ImageView mImageTitle;
        ImageView mValueType;
        SimpleDraweeView mCoverImageView;
        TextView mDescTextView;
        TextView mValueText;

        RewardItemHolder(View itemView, int itemType) {
            super(itemView, itemType);
            mImageTitle = (ImageView) getView(R.id.iv_title);
            mValueType = (ImageView) getView(R.id.iv_reward_type);
            mCoverImageView = (SimpleDraweeView) getView(R.id.iv_cover);
            mDescTextView = (TextView) getView(R.id.tv_desc);
            mValueText = (TextView) getView(R.id.tv_reward_value);
        }

        @Override
        public void setData(final Reward data) {
            super.setData(data);
            if (data == null) return;
            // Types 1, 2 and 3 each pick a title image; any other value sets none, so a recycled
            // cell keeps the image from the item it showed before.
            switch (data.type) {
                case 2:
                    mImageTitle.setImageResource(R.drawable.xs_qxt);
                    break;
                case 3:
                    mImageTitle.setImageResource(R.drawable.xs_qfm);
                    break;
                case 1:
                    mImageTitle.setImageResource(R.drawable.xs_qjy);
                    break;
            }
            // The image field goes through TPUtil.parseImg with fixed size arguments before the
            // drawee view loads it.
            mCoverImageView.setImageURI(TPUtil.parseImg(data.image, 96, 61));
            mDescTextView.setText(data.desc);
            // Diamond icon by default; only bonusType 2 switches to the coin icon.
            int valueIcon = R.drawable.icon_diamond_30;
            if (data.bonusType == 2) valueIcon = R.drawable.icon_coin_30;
            mValueType.setImageResource(valueIcon);
            mValueText.setText(String.valueOf(data.bonusValue));
            // The listener is replaced on every bind, so a tap opens the detail page for the item
            // the cell currently shows, by its id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewOfferRewardBaseDetailActivity.open(v.getContext(), data.id);
                }
            });
        }
    }
}
