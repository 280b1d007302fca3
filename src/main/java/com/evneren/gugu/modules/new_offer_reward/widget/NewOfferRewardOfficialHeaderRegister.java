/*
 * Registers the header row for an official reward question, inflated from
 * offer_reward_official_head_item and bound from NewOfferRewardInfo. The holder caches its views
 * once. Each bind then sets the avatar, an optional image grid, the title and description, a
 * reward line built with a reused HtmlStringBuilder, a time label that depends on status, and the
 * answer count.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class NewOfferRewardOfficialHeaderRegister extends AbsSingleRecyclerRegister<NewOfferRewardQuestionInfoVal.NewOfferRewardInfo> {

    public NewOfferRewardOfficialHeaderRegister(){
        super(R.layout.offer_reward_official_head_item);
    }

    @Override
    public Class<? extends NewOfferRewardQuestionInfoVal.NewOfferRewardInfo> getDataClass() {
        // Tells the register base which data class this row layout takes.
        return NewOfferRewardQuestionInfoVal.NewOfferRewardInfo.class;
    }

    @Override
    public BaseRecyclerHolder<NewOfferRewardQuestionInfoVal.NewOfferRewardInfo> onCreateHolder(View itemView, int viewType) {
        return new NewOfferRewardOfficialHeadItem(itemView, viewType);
    }


    private class NewOfferRewardOfficialHeadItem extends BaseRecyclerHolder<NewOfferRewardQuestionInfoVal.NewOfferRewardInfo>{
        private UserAvatar mUserAvatar;
        private WeiboInfoImgItem mImgItem;
        private TextView mTvTitle;
        private TextView mTvDesc;
        private TextView mTvReward;
        private TextView mTvTime;
        private TextView mTvNum;
        /**
         * Created on the first bind and cleared at the start of every later one, so a reused
         * holder does not append to the previous reward text.
         */
        private HtmlStringBuilder mBuilder;

        NewOfferRewardOfficialHeadItem(View itemView, int viewType) {
            super(itemView, viewType);
            init();
        }

        private void init(){
            mUserAvatar = (UserAvatar) getView(R.id.user_avatar);
            mImgItem = (WeiboInfoImgItem) getView(R.id.img_item);
            mTvTitle = (TextView) getView(R.id.tv_title_name);
            mTvDesc = (TextView) getView(R.id.tv_desc);
            mTvReward = (TextView) getView(R.id.tv_reward);
            mTvTime = (TextView) getView(R.id.tv_time);
            mTvNum = (TextView) getView(R.id.tv_num);
        }

        @Override
        public void setData(NewOfferRewardQuestionInfoVal.NewOfferRewardInfo data) {
            super.setData(data);
            if (null != data){
                if (mBuilder == null){
                    mBuilder = new HtmlStringBuilder();
                }
                mBuilder.clear();
                // Only is_vip equal to 1 marks the avatar as VIP. The URL goes through
                // TPUtil.parseImg with 30 and 30.
                mUserAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseImg(data.avatar,30,30));
                mUserAvatar.setIdentity(data.identityLevel);
                // A null question_img_list hides the grid. An empty list still makes it visible,
                // with a zero-length URL array.
                if (data.question_img_list != null) {
                    String[] imgList = new String[data.question_img_list.size()];
                    for (int i = 0; i < data.question_img_list.size(); i++) {
                        imgList[i] = data.question_img_list.get(i).url;
                    }
                    mImgItem.setData(imgList, data.question_img_list);
                    mImgItem.setVisibility(View.VISIBLE);
                }else {
                    mImgItem.setVisibility(View.GONE);
                }

                mTvTitle.setText(data.title);
                mTvDesc.setText(data.question_desc);

                // reward_type 1 gets the diamond icon, 4 gets icon_jz_24, and every other value
                // gets the coin. For 4, the coin is picked first and then replaced.
                int icon = data.reward_type == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
                if (data.reward_type == 4){
                    icon = R.drawable.icon_jz_24;
                }
                // Builds the top-N text around award_num, two spaces, the icon, and " x" plus
                // accept_value. For example, award_num 3 and accept_value 100 give the rank text
                // for 3, spaces, icon, " x100".
                mBuilder.appendStr("前" + data.award_num + "名")
                        .appendSpace()
                        .appendSpace()
                        .appendDrawable(icon)
                        .appendStr(" x" + data.accept_value);
                mTvReward.setText(mBuilder.build());

                // Status 2 shows the ended text. Any other status shows show_time followed by the
                // issued-after suffix.
                if (data.status == 2){
                    mTvTime.setText("已结束");
                }else {
                    mTvTime.setText(data.show_time+"后发放");
                }
                // answer_num followed by the count suffix.
                mTvNum.setText(data.answer_num+"个脑洞");
            }
        }
    }
}
