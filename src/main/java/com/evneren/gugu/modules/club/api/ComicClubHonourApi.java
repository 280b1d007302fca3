/*
 * Loads a club's honour list page by page. The constructor first gives the listener a rule that
 * parses each page into a list and decides when paging ends, then builds a PagingRequest with
 * club_id and version "2" in the body. initData fetches the first page through refresh, and
 * loadMoreData fetches the next one.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClubHonourData;

import java.util.ArrayList;
import java.util.List;

public class ComicClubHonourApi extends AbsApi {

    private static final String ACTION = "?m=Api&c=Club&a=honor_list";

    private PagingRequest pagingRequest;

    public ComicClubHonourApi(Activity activity, String clubId,
                              SingleTypeRefreshAndLoadMoreCallback<List<ComicClubHonourData>> listener) {
        super(activity);
        if(listener != null) {
            listener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ComicClubHonourData>>() {
                @Override
                public List<ComicClubHonourData> parseToTargetData(ApiResult result) {
                    // The TypeToken supplies the generic ArrayList type so the data array parses
                    // into ComicClubHonourData items.
                    return result.getSuccess(new TypeToken<ArrayList<ComicClubHonourData>>(){}.getType());
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ComicClubHonourData> data) {
                    // pagingRequest is read only when a page arrives, after the constructor has
                    // assigned it; with a page size of 20, a page of 12 items ends paging and a
                    // full page of 20 allows another load.
                    return data == null || data.size() < pagingRequest.getPageSize();
                }
            });
        }
        pagingRequest = new PagingRequest(activity, ACTION)
                .addBodyParams("club_id", clubId)
                .addBodyParams("version", "2")
                .setHandleUnknownError(false)
                .setListener(listener);
    }

    public void initData() {
        pagingRequest.refresh();
    }

    public void loadMoreData() {
        pagingRequest.loadMore();
    }
}
