/*
 * A comment on a region post as shown among a user's messages. It adds comment id, floor, post id,
 * message and shared object to the fields inherited from NewOfferRewardAnswers.
 */
package com.evneren.gugu.modules.region.domain;

import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

/**
 * 消息中评论我的
 */
public class RegionPostCommentVal extends NewOfferRewardAnswers {

    /**
     * message : 是电风扇

     * share_obj : {}
     */

    public String comment_id;
    public String floor;
    public String post_id;
    public String message;
    public com.evneren.gugu.data.model.works.ShareObj share_obj;

}
