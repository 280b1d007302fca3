/*
 * Search tab for authors: it reports search type 1, keeps paging on, and turns the response's user
 * list into rows, with a count title ahead of the first page when that is enabled.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.search.SearchAuthor;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者搜索
 */
public class SearchAuthorTypePresenter extends AbsSearchTypePresenter {
    public SearchAuthorTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult searchResult) {
        List list = new ArrayList();
        // A null or empty user list yields no rows, not even the title.
        if (searchResult.getUserList() != null && searchResult.getUserList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                list.add(new SearchTitle(getSearchType(), searchResult.getListNum().getUserListNum(), false));
            }
            list.addAll(searchResult.getUserList());
        }
        return list;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    public int getSearchType() {
        return 1;
    }

    /**
     * Tracks an analytics event only when the author is not yet followed (getHasFollow() is 0),
     * then delegates. The event is tracked even when the base method goes on to open the welcome
     * screen.
     */
    @Override
    public void onFollowUser(SearchAuthor searchAuthor) {
        if (searchAuthor.getHasFollow() == 0) {
            AnalyticsUtil.trackEvent("gc435");
        }
        super.onFollowUser(searchAuthor);
    }
}
