/*
 * Pages through the club join list action and hands each page of ApplyOrInviteMsg items to the
 * caller's refresh/load-more callback. The constructor attaches a parsing rule to the callback and
 * builds one PagingRequest that refresh and loadMore reuse.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ApplyOrInviteMsg;

import java.util.List;

public class ApplyOrInviteMsgForAddedClubApi extends AbsApi {
    private static final String ACTION = "?m=Api&c=Club&a=get_club_join_list";
    private PagingRequest request;

    public ApplyOrInviteMsgForAddedClubApi(Activity activity, SingleTypeRefreshAndLoadMoreCallback<List<ApplyOrInviteMsg>> callback) {
        super(activity);
        if (callback != null) {
            // The rule tells the callback how to turn the response into a list and when paging has
            // ended. With a null callback no rule is set, and the request gets a null listener.
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ApplyOrInviteMsg>>() {
                @Override
                public List<ApplyOrInviteMsg> parseToTargetData(ApiResult result) {
                    JsonObject data = result.getData().getAsJsonObject();
                    // Only the "list" array inside the data object is parsed. Other fields in the
                    // data object are dropped.
                    return JSONHelper.getList(data.get("list").toString(), ApplyOrInviteMsg.class);
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ApplyOrInviteMsg> targetData) {
                    // request is assigned after this rule is created, but the rule only runs on a
                    // response, when request is already set. For example, with a page size of 20,
                    // a page of 13 items ends paging.
                    return targetData == null || targetData.size() < request.getPageSize();
                }
            });
        }
        request = new PagingRequest(activity, ACTION)
                .setMethod(0)
                .setListener(callback);
    }

    public void refresh() {
        request.refresh();
    }

    public void loadMore() {
        request.loadMore();
    }
}
