/*
 * Declares the calls behind a reward answer's detail screen: loading one answer by id, a hot
 * comment list, and a new-comment list paged from an IFlowPageLastID with a refresh-and-load-more
 * callback, plus getAnswerCommentListNext, which takes no arguments.
 */
package com.evneren.gugu.modules.new_offer_reward.interfaces;

import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswersInfoVal;

public interface INewOfferRewardAnswerDetailApi {
    void getAnswerInfo(String reward_answer_id, SingleTypeCallback<NewOfferRewardAnswersInfoVal> callback);

    void getAnswerHotCommentList(String reward_question_id, SingleTypeCallback<CommentListData> callback);

    void getAnswerNewCommentList(String reward_question_id, IFlowPageLastID last_id, SingleTypeRefreshAndLoadMoreCallback<CommentListData> callback);

    void getAnswerCommentListNext();
}
