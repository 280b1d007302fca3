/*
 * Registers answer rows with the recycler support code: NewOfferRewardAnswers items get the
 * offer_reward_comment_item layout, and each created view is wrapped in a
 * NewOfferRewardCommentHolder that receives the view type.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;

public class NewOfferRewardCommentRegister extends AbsSingleRecyclerRegister<NewOfferRewardAnswers> {

    public NewOfferRewardCommentRegister() {
        super(R.layout.offer_reward_comment_item);
    }

    @Override
    public Class<? extends NewOfferRewardAnswers> getDataClass() {
        return NewOfferRewardAnswers.class;
    }

    @Override
    public BaseRecyclerHolder<NewOfferRewardAnswers> onCreateHolder(View v, int type) {
        return new NewOfferRewardCommentHolder(v, type);
    }
}
