/*
 * Runs the same paged search as SearchTypeApi, but swaps the request URL for a group search
 * action.
 */
package com.evneren.gugu.modules.home.api;

import android.app.Activity;

/**
 * 搜索更多
 */
public class SearchGroupMoreApi extends SearchTypeApi {
    private final String ACTION = "?m=Api&c=Search&a=search_group_proc";
    public SearchGroupMoreApi(Activity context) {
        super(context);
        // This must follow super(context), because the parent constructor creates pagingRequest
        // with its own action URL.
        pagingRequest.setUrl(ACTION);
    }
}
