/*
 * Shows the asker part of a reward-question header: an avatar with VIP flag and identity, the user
 * level, nickname, question description and publish time. The constructors inflate
 * offer_reward_head_top_item, and init caches the children. setData stores the object, and
 * CommitData binds it when it is non-null, replacing the avatar click listener each time.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class NewOfferRewardHeadTopItem extends RelativeLayout {
    /**
     * CommitData casts this to NewOfferRewardQuestionInfoVal.NewOfferRewardInfo, so a non-null
     * value of another type throws ClassCastException.
     */
    private Object mData;
    private UserAvatar mUserAvatar;
    private UserLevelView mUserLevel;
    private TextView mTvName;
    private TextView mTvDesc;
    private TextView mTvTime;

    public NewOfferRewardHeadTopItem(Context context) {
        this(context, null);
    }

    public NewOfferRewardHeadTopItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewOfferRewardHeadTopItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.offer_reward_head_top_item, this);
        init();
    }

    private void init() {
        mUserAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        mUserLevel = (UserLevelView) findViewById(R.id.user_level);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvTime = (TextView) findViewById(R.id.tv_time);
    }

    public void setData(Object data) {
        this.mData = data;
        // A null argument still replaces mData but leaves the views showing the previous item.
        if (null != data) {
            CommitData();
        }
    }

    private void CommitData() {
        final NewOfferRewardQuestionInfoVal.NewOfferRewardInfo val = (NewOfferRewardQuestionInfoVal.NewOfferRewardInfo) mData;
        // Only is_vip equal to 1 marks the avatar as VIP. The avatar URL goes through
        // TPUtil.parseImg with 30 and 30.
        mUserAvatar.setUserAvatar(val.is_vip == 1, TPUtil.parseImg(val.avatar,30,30));
        mUserAvatar.setIdentity(val.identityLevel);
        // Rebuilt on each bind, so a tap opens AnotherNewActivity for the user_id of the item
        // bound last.
        mUserAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnotherNewActivity.open(v.getContext(), val.user_id);
            }
        });
        mUserLevel.setLevel(val.userLevel);
        mTvName.setText(val.nickname);
        mTvDesc.setText(val.question_desc);
        // publish_time followed by a space and the published suffix.
        mTvTime.setText(val.publish_time + " 发布");
    }
}
