/*
 * Turns one SearchResult page into list rows for search type 6 and logs series clicks. parseData
 * returns an empty list when the movie list is null or empty. Otherwise, page 1 can start with a
 * count title when isShowCountTitle is set, followed by every item on that page.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.search.SearchMovieSerials;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索动画系列专用P层
 */
public class SearchMovieSerialTypePresenter extends AbsSearchTypePresenter {

    public SearchMovieSerialTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult result) {
        List data = new ArrayList();
        if (result.getMovieList() != null && result.getMovieList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                data.add(new SearchTitle(getSearchType(),
                        result.getListNum().getMovieListNum(), false));
            }
            data.addAll(result.getMovieList());
        }
        return data;
    }

    @Override
    public void onClickMovieSerials(SearchMovieSerials movieSerials) {
        // The base class handles the click before the analytics event is recorded.
        super.onClickMovieSerials(movieSerials);
        AnalyticsUtil.trackEvent("gc430");
    }

    @Override
    protected boolean canLoadMore() {
        // Always true, so the list keeps asking for more pages.
        return true;
    }

    @Override
    public int getSearchType() {
        return 6;
    }
}
