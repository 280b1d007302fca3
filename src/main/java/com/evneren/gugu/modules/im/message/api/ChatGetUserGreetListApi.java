/*
 * Fetches the greeting list from the chat endpoint page by page and hands each parsed page to a
 * callback supplied by the caller. getChatUserGreetList must run first. It installs the parsing
 * rules on the callback, then builds the PagingRequest kept in mPagingRequest and sends the first
 * page. getListFirst and getListNext reuse that stored request, so calling either one before it
 * would dereference a null field.
 */
package com.evneren.gugu.modules.im.message.api;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.im.message.domain.ChatMessageUserGreetVal;

import java.util.List;

public class ChatGetUserGreetListApi {

    private static final String API_M = "Api";
    private static final String API_C = "Chat";

    private static final String GET_USER_GREET_LIST =
            Request.constructApi(API_M, API_C, "get_user_greet_list");

    private PagingRequest mPagingRequest;

    public void getChatUserGreetList(SingleTypeRefreshAndLoadMoreCallback<List<ChatMessageUserGreetVal>> callback){

        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChatMessageUserGreetVal>>(){
            @Override
            public List<ChatMessageUserGreetVal> parseToTargetData(ApiResult result) {
                // Entries come from the "list" key of the result and are deserialized to the
                // element type captured by the TypeToken.
                return result.getSuccessList(new TypeToken<List<ChatMessageUserGreetVal>>() {}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ChatMessageUserGreetVal> list) {
                // Only a null or empty page ends loading, so a page shorter than 30 still allows
                // another load.
                return list == null || list.size() == 0;
            }
        });

        // Each call replaces the previous request, so refresh and loadMore act on the newest one.
        mPagingRequest = new PagingRequest(null, GET_USER_GREET_LIST);
        mPagingRequest.setMethod(0)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    //下拉刷新
    public void getListFirst(){
        mPagingRequest.refresh();
    }

    //加载更多
    public void getListNext(){
        mPagingRequest.loadMore();
    }
}
