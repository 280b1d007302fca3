/*
 * Search tab for channels: it reports search type 4, keeps paging on, and builds rows from the
 * channel list, with an optional count title on the first page. The subscribe button uses the base
 * presenter's rule.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.search.SearchChannel;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索频道
 */
public class SearchChannelTypePresenter extends AbsSearchTypePresenter {

    public SearchChannelTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult searchResult) {
        List list = new ArrayList();
        // A null or empty channel list adds no title row either, so an empty page ends paging.
        if (searchResult.getChannelList() != null && searchResult.getChannelList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                list.add(new SearchTitle(getSearchType(), searchResult.getListNum().getChannelListNum(), false));
            }
            list.addAll(searchResult.getChannelList());
        }
        return list;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    @Override
    public int getSearchType() {
        return 4;
    }

    @Override
    public void onClickChannelAction(SearchChannel searchChannel) {
        // Counts an analytics event only for a subscribe attempt (getHasSubscribe() is 0), before
        // the base login check.
        if (searchChannel.getHasSubscribe() == 0) {
            AnalyticsUtil.trackEvent("gc437");
        }
        super.onClickChannelAction(searchChannel);
    }
}
