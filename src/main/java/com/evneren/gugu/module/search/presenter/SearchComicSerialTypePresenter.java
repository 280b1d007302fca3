/*
 * Turns one SearchResult page into list rows for search type 2 and logs series clicks. parseData
 * returns an empty list when the comic group list is null or empty. Otherwise, page 1 can start
 * with a count title when the inherited isShowCountTitle flag is set, followed by every item on
 * that page.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.search.SearchComicSerials;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索漫画系列专用P层
 */
public class SearchComicSerialTypePresenter extends AbsSearchTypePresenter {

    public SearchComicSerialTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult result) {
        List data = new ArrayList();
        if (result.getComicGroupList() != null && result.getComicGroupList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                data.add(new SearchTitle(getSearchType(),
                        result.getListNum().getComicGroupListNum(), false));
            }
            data.addAll(result.getComicGroupList());
        }
        return data;
    }

    @Override
    public void onClickComicSerials(SearchComicSerials comicSerials) {
        // The base class handles the click first, and the analytics event is recorded afterwards.
        super.onClickComicSerials(comicSerials);
        AnalyticsUtil.trackEvent("gc429");
    }

    @Override
    protected boolean canLoadMore() {
        // Always true, so further pages are requested, unlike the combined view, which returns
        // false.
        return true;
    }

    @Override
    public int getSearchType() {
        return 2;
    }
}
