/*
 * Registers the list row for an official reward question, inflated from
 * offer_reward_official_list_item and bound from NewOfferRewardOfficialListVal.QuestionObj. Each
 * bind sets a reward icon and value, the description, the comment count, a time label whose colour
 * and text follow status, and a thumbnail. Tapping the row opens NewOfferRewardBaseDetailActivity
 * with the bound question's reward_question_id.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardOfficialListVal;

public class NewOfferRewardOfficialListItemRegister extends AbsSingleRecyclerRegister<NewOfferRewardOfficialListVal.QuestionObj> {

    public NewOfferRewardOfficialListItemRegister() {
        super(R.layout.offer_reward_official_list_item);
    }

    @Override
    public Class<? extends NewOfferRewardOfficialListVal.QuestionObj> getDataClass() {
        // Tells the register base which data class this row layout takes.
        return NewOfferRewardOfficialListVal.QuestionObj.class;
    }

    @Override
    public BaseRecyclerHolder<NewOfferRewardOfficialListVal.QuestionObj> onCreateHolder(View itemView, int viewType) {
        return new NewOfferRewardOfficialListItem(itemView, viewType);
    }


    private class NewOfferRewardOfficialListItem extends BaseRecyclerHolder<NewOfferRewardOfficialListVal.QuestionObj> {
        private TextView mTvReward;
        private TextView mTvDesc;
        private TextView mTvComment;
        private TextView mTvLeftTime;
        private SimpleDraweeView mSdvImg;

        NewOfferRewardOfficialListItem(View itemView, int viewType) {
            super(itemView, viewType);
            init();
            // Set once per holder. getData is read at click time and returns the item bound last,
            // so the listener does not need replacing on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewOfferRewardBaseDetailActivity.open(v.getContext(), getData().reward_question_id);
                }
            });
        }

        private void init() {
            mTvReward = getTextView(R.id.tv_reward);
            mTvDesc = getTextView(R.id.tv_desc);
            mTvComment = getTextView(R.id.tv_comment);
            mTvLeftTime = getTextView(R.id.tv_left_time);
            mSdvImg = (SimpleDraweeView) getView(R.id.img);
        }

        @Override
        public void setData(NewOfferRewardOfficialListVal.QuestionObj data) {
            super.setData(data);
            if (null != data) {

                Drawable drawable;
                // reward_type 1 loads the diamond icon and any other value loads the coin. For 4,
                // the coin is then reloaded as icon_jz_24.
                if (data.reward_type == 1) {
                    drawable = ContextCompat.getDrawable(mTvReward.getContext(), R.drawable.icon_diamond_24);
                } else {
                    drawable = ContextCompat.getDrawable(mTvReward.getContext(), R.drawable.icon_coin_24);
                }
                if (data.reward_type == 4){
                    drawable = ContextCompat.getDrawable(mTvReward.getContext(), R.drawable.icon_jz_24);
                }
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvReward.setCompoundDrawables(drawable, null, null, null);

                mTvReward.setText(data.accept_value);
                mTvDesc.setText(data.question_desc);
                mTvComment.setText(data.comment_num);
                // Only status 1 gets color_fc6970; every other status, 2 included, gets
                // color_bdbdbd.
                mTvLeftTime.setTextColor(data.status == 1 ? ContextCompat.getColor(mTvLeftTime.getContext(), R.color.color_fc6970) : ContextCompat.getColor(mTvLeftTime.getContext(), R.color.color_bdbdbd));
                // Status 2 shows the ended text, and any other status shows show_time as it is.
                // For example, status 0 shows show_time in the grey colour.
                if (data.status == 2) {
                    mTvLeftTime.setText("已结束");
                } else {
                    mTvLeftTime.setText(data.show_time);
                }

                // question_img goes through TPUtil.parseImg with 112 and 71, the same values the
                // header thumbnails use.
                mSdvImg.setImageURI(TPUtil.parseImg(data.question_img,112,71));
            }
        }
    }
}
