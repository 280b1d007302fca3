/*
 * Wraps a single answer found under the JSON key info.
 */
package com.evneren.gugu.modules.new_offer_reward.domain;

public class NewOfferRewardAnswersInfoVal {
    public NewOfferRewardAnswers info;
}
