/*
 * Search tab for clubs: it reports search type 5, always allows load more, and maps the response's
 * club list into rows, adding a count title ahead of the first page when isShowCountTitle is set.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索同好会
 */
public class SearchClubTypePresenter extends AbsSearchTypePresenter {

    public SearchClubTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult searchResult) {
        List list = new ArrayList();
        // A null or empty club list returns no rows, which refresh shows as the empty state.
        if (searchResult.getClubList() != null && searchResult.getClubList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                list.add(new SearchTitle(getSearchType(), searchResult.getListNum().getClubListNum(), false));
            }
            list.addAll(searchResult.getClubList());
        }
        return list;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    public int getSearchType() {
        return 5;
    }
}
