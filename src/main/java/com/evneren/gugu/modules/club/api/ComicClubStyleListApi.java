/*
 * Loads the club style list in pages of 10 through one PagingRequest built in the constructor.
 * refresh, page reset and load-more calls are all forwarded to that request. The constructor
 * installs a rule on the caller's callback that pulls the "style_list" array out of each ApiResult
 * and decides when paging ends.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClubUpgrade;

import java.util.List;

public class ComicClubStyleListApi extends AbsApi {
    private static final String SCALE_LIST = "?m=Api&c=Club&a=club_style_list";
    private PagingRequest pagingRequest;

    public ComicClubStyleListApi(Context context, SingleTypeRefreshAndLoadMoreCallback<List<ComicClubUpgrade>> callback) {
        super((Activity) context);

        // The rule is set on the callback before the request is created and the callback is
        // attached as its listener.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ComicClubUpgrade>>() {
            @Override
            public List<ComicClubUpgrade> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<ComicClubUpgrade>>() {
                }.getType(), "style_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ComicClubUpgrade> data) {
                // A page shorter than the page size ends paging. With size 10, a page of 7 items
                // means no more data, while exactly 10 allows another load. pagingRequest is read
                // when this runs, so the rule depends on the field assigned below.
                return data == null || data.size() < pagingRequest.getPageSize();
            }
        });

        pagingRequest = new PagingRequest((Activity) context, SCALE_LIST)
                .setMethod(0)
                .setPageSize(10)
                .addUrlParams("version", "1")
                .setListener(callback);
    }

    public void styleList() {
        pagingRequest.refresh();
    }

    public void resetPage() {
        // Only sets the page URL parameter to "1" on the existing request. Nothing is sent.
        pagingRequest.addUrlParams("page", "1");
    }

    public void styleListMore() {
        pagingRequest.loadMore();
    }
}
