/*
 * Declares the question-info request that NewOfferRewardOfficialFragment makes, and an answer-list
 * request for one question id whose first and next pages are asked for through argument-free
 * methods.
 */
package com.evneren.gugu.modules.new_offer_reward.interfaces;

import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;

import java.util.List;

public interface INewOfferRewardDetailApi {
    void getRewardQuestionInfo(String question_id, SingleTypeCallback<NewOfferRewardQuestionInfoVal> callback);

    void getAnswerList(String question_id, SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardAnswers>> callback);

    void getAnswerListNext();

    void getAnswerListFirst();
}
