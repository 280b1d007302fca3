package com.evneren.gugu.modules.im.group.api;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.im.group.domain.ChatGroupListVal;

/**
 * Pages through the group chats I am in.
 */
public class ChatGetGroupListApi {
    private final static String API_M = "Api";
    private final static String API_C = "Chat";

    public final static String GET_GROUP_LIST = Request.constructApi(API_M, API_C, "get_group_list");

    private PagingRequest mPagingRequest;

    /**
     * Sends the first page. getListNext pages on from the request made here.
     */
    public void getChatGroupList(SingleTypeRefreshAndLoadMoreCallback<ChatGroupListVal> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<ChatGroupListVal>() {
            @Override
            public ChatGroupListVal parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccess(ChatGroupListVal.class);
            }

            @Override
            public boolean isNoMoreData(@Nullable ChatGroupListVal data) {
                // A missing page, or one with a null or empty list, ends the paging.
                return data == null || data.list == null || data.list.size() == 0;
            }
        });
        // Replaces any earlier request, so getListNext pages on from this one.
        mPagingRequest = new PagingRequest(null, GET_GROUP_LIST);
        mPagingRequest.setMethod(0)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    public void getListNext() {
        // Needs getChatGroupList to have run first, since mPagingRequest is only set there.
        mPagingRequest.loadMore();
    }
}
