/*
 * Starts paged requests for a group's member list or author list and fetches later pages of each.
 * Each get method first installs a parse rule on the callback, then replaces the stored request
 * for its list and sends it. The matching next method calls loadMore on that stored request, so it
 * must come after a get call for the same list; before that the field is still null. Both lists
 * share one rule: the success payload is read as ChatGroupMemberListVal, and a missing or empty
 * list ends paging.
 */
package com.evneren.gugu.modules.im.group.api;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberListVal;

/**
 * Pages through the members of a group chat, or through the authors that may be invited to it.
 * The two lists keep separate requests, so each pages on its own.
 */
public class ChatGetGroupMemberListApi {
    private final static String API_M = "Api";
    private final static String API_C = "Chat";

    /**
     * Both endpoint paths are built from the same module and controller names and differ only in
     * the action name.
     */
    public final static String GET_GROUP_MEMBER_LIST = Request.constructApi(API_M, API_C, "get_group_member_list");
    public final static String GET_GROUP_AUTHOR_LIST = Request.constructApi(API_M, API_C, "get_group_author_list");

    private PagingRequest mMemberRequest;
    private PagingRequest mAuthorRequest;

    public void getGroupMemberList(String groupId, String type, SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal> callback) {
        setRule(callback);
        // Each call builds a new PagingRequest, so any paging state held from an earlier call for
        // this list is dropped.
        mMemberRequest = new PagingRequest(null, GET_GROUP_MEMBER_LIST);
        // Sends group_id and type as URL parameters with a page size of 30, and reports pages to
        // the callback whose rule was set just above.
        mMemberRequest.setMethod(0)
                .addUrlParams("group_id", groupId)
                .addUrlParams("type", type)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    public void getGroupAuthorList(String groupId, String type, SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal> callback) {
        setRule(callback);
        mAuthorRequest = new PagingRequest(null, GET_GROUP_AUTHOR_LIST);
        mAuthorRequest.setMethod(0)
                .addUrlParams("group_id", groupId)
                .addUrlParams("type", type)
                .setPageSize(30)
                .setListener(callback)
                .sendRequest();
    }

    public void getListNext() {
        // Throws a NullPointerException if getGroupMemberList has not run yet on this instance.
        mMemberRequest.loadMore();
    }

    /**
     * Pages the author request only, so member paging is not affected.
     */
    public void getAuthorNext() {
        mAuthorRequest.loadMore();
    }

    /**
     * The rule tells the callback how to turn a raw result into a page and when to stop asking for
     * more.
     */
    private void setRule(SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal> callback) {
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<ChatGroupMemberListVal>() {
            @Override
            public ChatGroupMemberListVal parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccess(ChatGroupMemberListVal.class);
            }

            @Override
            public boolean isNoMoreData(@Nullable ChatGroupMemberListVal data) {
                // A null payload, a null list or a list of size 0 counts as the end. A page of 12
                // entries keeps paging even though it is under the page size of 30.
                return data == null || data.list == null || data.list.size() == 0;
            }
        });
    }
}
