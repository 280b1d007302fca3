/*
 * Binds reward question entries into a recycler list. The register ties RewardQuestionInfo to the
 * item_comment_reward_entry layout and hands out ViewHolders. Each holder looks up its five text
 * views once. On every bind it picks the visible view group by status, rebuilds the reward summary
 * text, and attaches a click that opens the reward detail screen for that entry's id.
 */
package com.evneren.gugu.modules.comment.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class RewardItemRegister extends AbsSingleRecyclerRegister<RewardQuestionInfo> {

    public RewardItemRegister() {
        // Every row this register creates is inflated from this one layout, and the holder's
        // findViewById calls expect it to contain all five ids.
        super(R.layout.item_comment_reward_entry);
    }

    @Override
    public Class<? extends RewardQuestionInfo> getDataClass() {
        return RewardQuestionInfo.class;
    }

    @Override
    public BaseRecyclerHolder<RewardQuestionInfo> onCreateHolder(View view, int type) {
        return new ViewHolder(view, type);
    }

    private class ViewHolder extends BaseRecyclerHolder<RewardQuestionInfo> {
        /**
         * One builder per holder is reused across binds, so each use must start with clear() or
         * the previous row's text would be appended.
         */
        private HtmlStringBuilder hsb = new HtmlStringBuilder();
        private TextView rewardMessage;
        private TextView rewardTime;
        private TextView goBtn;
        private TextView rewardMessageEnd;
        private TextView rewardAccepted;

        ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            rewardMessage = itemView.findViewById(R.id.reward_message);
            rewardTime = itemView.findViewById(R.id.reward_time);
            goBtn = itemView.findViewById(R.id.go_reward);
            rewardMessageEnd = itemView.findViewById(R.id.reward_message_end);
            rewardAccepted = itemView.findViewById(R.id.reward_accepted_end);
        }
        @Override
        public void setData(final RewardQuestionInfo data) {
            super.setData(data);
            // Status 1 shows the live group (message, time, button) and hides the ended group, and
            // every other status does the reverse. Both branches set all five views because a
            // recycled holder may still carry the other state.
            if (data.getStatus() == 1) {
                rewardMessage.setVisibility(View.VISIBLE);
                rewardTime.setVisibility(View.VISIBLE);
                goBtn.setVisibility(View.VISIBLE);
                rewardMessageEnd.setVisibility(View.GONE);
                rewardAccepted.setVisibility(View.GONE);
            } else {
                rewardMessage.setVisibility(View.GONE);
                rewardTime.setVisibility(View.GONE);
                goBtn.setVisibility(View.GONE);
                rewardMessageEnd.setVisibility(View.VISIBLE);
                rewardAccepted.setVisibility(View.VISIBLE);
            }
            hsb.clear();
            hsb.appendStr("作者悬赏中，回答悬赏拿奖励").appendSpace();
            // Reward type 1 adds the diamond icon and type 2 the coin icon. Any other value adds
            // no icon, so the text runs straight on to the multiplier sign and the accept value.
            switch (data.getReward_type()) {
                case 1:
                    hsb.appendDrawable(R.drawable.icon_diamond_24).appendSpace();
                    break;
                case 2:
                    hsb.appendDrawable(R.drawable.icon_coin_24).appendSpace();
                    break;
            }
            hsb.appendStr("×").appendSpace().appendInt(data.getAccept_value());
            rewardMessage.setText(hsb.build());
            // Status 1 fills the countdown with its time icon. Status 2 fills the ended line and
            // the accepted answer's nickname. Any other status shows ended text for time and
            // message, and empties the accepted line so a recycled row doesn't keep an old
            // nickname.
            switch (data.getStatus()) {
                case 1:
                    rewardTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time_xuanshang, 0, 0, 0);
                    rewardTime.setText("剩余" + data.getRemaining_time());
                    break;
                case 2:
                    rewardMessageEnd.setText("悬赏已结束");
                    // Cleared again so the nickname line does not start with the reward summary
                    // built above.
                    hsb.clear();
                    hsb.appendColorStr("#fc6970", data.getNickname()).appendSpace().appendColorStr("#dfc8b5", "的回答被采纳");
                    rewardAccepted.setText(hsb.build());
                    break;
                default:
                    rewardTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time_end_24, 0, 0, 0);
                    rewardTime.setText("已结束");
                    rewardMessageEnd.setText("悬赏已结束");
                    rewardAccepted.setText("");
                    break;
            }
            // A new listener replaces the old one on each bind, so a recycled row opens the
            // question id of the data it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewOfferRewardBaseDetailActivity.open(view.getContext(), data.getReward_question_id());
                }
            });
        }
    }
}
