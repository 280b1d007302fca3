/*
 * Immutable message bundling a hint string, an OfferRewardDetailComment and an int comment type.
 * All three are set once in the constructor and only read afterward, so receivers get the same
 * comment object the sender passed.
 */
package com.evneren.gugu.modules.offer_reward_detail.event;

import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment;

public class OfferRewardReplyEvent {
    private String hint;
    private OfferRewardDetailComment comment;
    private int commentType;

    public OfferRewardReplyEvent(String hint, OfferRewardDetailComment comment, int commentType) {
        this.hint = hint;
        this.comment = comment;
        this.commentType = commentType;
    }

    public String getHint() {
        return hint;
    }

    public OfferRewardDetailComment getComment() {
        return comment;
    }

    public int getCommentType() {
        return commentType;
    }
}
