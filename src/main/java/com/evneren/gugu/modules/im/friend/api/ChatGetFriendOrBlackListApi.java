/*
 * Loads a paged member list through a PagingRequest keyed by the caller's type string, and builds
 * a new request on every getChatFriendOrBlackList call. That call installs a parsing rule on the
 * callback, sets a page size of 30 and sends the request. getListFirst and getListNext then
 * refresh or extend the same stored request. The setup call must therefore run before either of
 * them, or the field is still null.
 */
package com.evneren.gugu.modules.im.friend.api;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberListVal;

public class ChatGetFriendOrBlackListApi {

    private final static String API_M = "Api";
    private final static String API_C = "Chat";

    public final static String GET_FRIEND_LIST = Request.constructApi(API_M, API_C, "get_friend_list");
    public final static String GET_BLACK_LIST = Request.constructApi(API_M, API_C, "get_black_list");

    public void getChatFriendOrBlackList(String type, SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<ChatGroupMemberListVal>() {
            @Override
            public ChatGroupMemberListVal parseToTargetData(ApiResult apiResult) {
                // Each page arrives as an ApiResult and is turned into a ChatGroupMemberListVal
                // for the callback.
                return apiResult.getSuccess(ChatGroupMemberListVal.class);
            }

            @Override
            public boolean isNoMoreData(@Nullable ChatGroupMemberListVal data) {
                // For this rule, paging has ended when the page is missing, when its list is null,
                // or when the list has zero items.
                return data == null || data.list == null || data.list.size() == 0;
            }
        });

        // Assigning a new request drops any earlier one, so later getListFirst and getListNext
        // calls act on the newest type.
        mPagingRequest = new PagingRequest(null, type);

        this.mPagingRequest.setMethod(0)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    private PagingRequest mPagingRequest;
    public void getListFirst() {
        mPagingRequest.refresh();
    }

    public void getListNext() {
        mPagingRequest.loadMore();
    }
}
