/*
 * Declares a paged list of official reward questions: one call passes the refresh-and-load-more
 * callback, and getListFirst and getListNext take no arguments.
 */
package com.evneren.gugu.modules.new_offer_reward.interfaces;

import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardOfficialListVal;

import java.util.List;

public interface INewOfferRewardOfficialListApi {
    void getOffiRewardQuestionList(SingleTypeRefreshAndLoadMoreCallback<List<NewOfferRewardOfficialListVal>> callback);

    void getListNext();

    void getListFirst();
}
