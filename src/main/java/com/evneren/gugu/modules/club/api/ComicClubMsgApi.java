/*
 * Loads the club notice list page by page. The constructor gives the listener a rule that takes
 * note_list out of each ComicClubMsg page and ends paging on a short page, then builds a
 * PagingRequest with type "1" and version "1" as URL parameters. refreshData loads the first page,
 * and loadMore loads the next one.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClubMsg;

import java.util.List;

public class ComicClubMsgApi {

    private static final String ACTION_CLUB_NOTICE_LIST = "?m=Api&c=club&a=club_notice_list";

    private PagingRequest request;

    public ComicClubMsgApi(Activity activity,
                           SingleTypeRefreshAndLoadMoreCallback<List<ComicClubMsg.ComicClubMsgItem>> callback) {
        if(callback != null) {
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ComicClubMsg.ComicClubMsgItem>>() {
                @Override
                public List<ComicClubMsg.ComicClubMsgItem> parseToTargetData(ApiResult result) {
                    // The page data parses as a ComicClubMsg, and only its note_list reaches the
                    // listener.
                    return result.getSuccess(ComicClubMsg.class).getNote_list();
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ComicClubMsg.ComicClubMsgItem> data) {
                    // request is read only when a page arrives, after the constructor has assigned
                    // it; a null list or one shorter than the page size ends paging.
                    return data == null || data.size() < request.getPageSize();
                }
            });
        }
        // type and version are sent as URL parameters, not body parameters.
        request = new PagingRequest(activity, ACTION_CLUB_NOTICE_LIST)
                .addUrlParams("type", "1")
                .addUrlParams("version", "1")
                .setMethod(0)
                .setListener(callback);
    }

    public void refreshData() {
        request.refresh();
    }

    public void loadMore() {
        request.loadMore();
    }
}
