/*
 * Immutable message carrying a comment id and an int type; both are fixed in the constructor and
 * only read through getters.
 */
package com.evneren.gugu.modules.offer_reward_detail.event;

public class OfferRewardLikeEvent {
    private String comment_id;
    private int type;

    public OfferRewardLikeEvent(String comment_id, int type) {
        this.comment_id = comment_id;
        this.type = type;
    }

    public String getComment_id() {
        return comment_id;
    }

    public int getType() {
        return type;
    }
}
