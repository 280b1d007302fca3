/*
 * Search tab for drama groups: it reports search type 3, the type for which
 * AbsSearchTypePresenter.onClickMore opens a separate search page. It always allows paging and
 * maps the drama group list into rows, with an optional first-page count title.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索漫剧系列
 */
public class SearchComicPlaySerialTypePresenter extends AbsSearchTypePresenter {

    public SearchComicPlaySerialTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult searchResult) {
        List list = new ArrayList();
        // Rows exist only when the drama group list is non-empty; the title's count comes from
        // getDramaGroupListNum().
        if (searchResult.getDramaGroupList() != null && searchResult.getDramaGroupList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                list.add(new SearchTitle(getSearchType(), searchResult.getListNum().getDramaGroupListNum(), false));
            }
            list.addAll(searchResult.getDramaGroupList());
        }
        return list;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    public int getSearchType() {
        return 3;
    }
}
