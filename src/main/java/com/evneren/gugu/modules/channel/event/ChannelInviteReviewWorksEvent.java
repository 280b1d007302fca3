/*
 * An event for the invite and review flow that pairs a flow type with a step, a chosen column and
 * a comment. The constructor sets only type, so step starts at 0 (the choose-column step), and
 * channelColumn and comment stay null until the sender assigns them.
 */
package com.evneren.gugu.modules.channel.event;

import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;

public class ChannelInviteReviewWorksEvent {

    public static final int INT_STEP_CHOOSE_COLUMN = 0;
    public static final int INT_STEP_WRITE_MSG = 1 ;
    public static final int INT_STEP_FINISH = 2;

    public static final int INT_TYPE_INVITE = 0;
    public static final int INT_TYPE_REVIEW_ADD = 1;
    public static final int INT_TYPE_REVIEW_REJECT = 2;

    public ChannelColumnShow channelColumn;
    public int step;    //0选择栏目 1留言 2完成
    public String comment;
    public int type;    //0 邀稿 1审核通过 2审核拒绝

    public ChannelInviteReviewWorksEvent(int type) {
        this.type = type;
    }

}
