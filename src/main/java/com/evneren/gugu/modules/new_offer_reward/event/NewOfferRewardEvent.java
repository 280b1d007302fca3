/*
 * Message posted on EventBus: type names the action and data carries its payload.
 */
package com.evneren.gugu.modules.new_offer_reward.event;

public class NewOfferRewardEvent {
    public boolean action;
    public String type;
    public Object data;
}
