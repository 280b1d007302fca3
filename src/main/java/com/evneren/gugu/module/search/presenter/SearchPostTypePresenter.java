/*
 * Turns one SearchResult page into list rows for search type 10. An empty or null post list yields
 * an empty list; otherwise page 1 can start with a count title, followed by all posts on that
 * page.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索帖子专用P层
 */
public class SearchPostTypePresenter extends AbsSearchTypePresenter {

    public SearchPostTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult result) {
        List data = new ArrayList();
        if (result.getPostList() != null && result.getPostList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                data.add(new SearchTitle(getSearchType(),
                        result.getListNum().getPostListNum(), false));
            }
            data.addAll(result.getPostList());
        }
        return data;
    }

    @Override
    protected boolean canLoadMore() {
        // Always true, so paging continues past the first page.
        return true;
    }

    @Override
    public int getSearchType() {
        return 10;
    }
}
