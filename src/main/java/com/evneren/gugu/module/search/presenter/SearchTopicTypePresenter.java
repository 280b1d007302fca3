/*
 * Turns one SearchResult page into list rows for search type 11 and logs follow actions on topics.
 * A null or empty topic list yields an empty list. Otherwise, page 1 can start with a count title
 * when isShowCountTitle is set, followed by all topics.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.data.model.search.SearchTopic;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索话题专用P层
 */
public class SearchTopicTypePresenter extends AbsSearchTypePresenter {

    public SearchTopicTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult result) {
        List data = new ArrayList();
        if (result.getTopicList() != null && result.getTopicList().size() > 0) {
            if (page == 1 && isShowCountTitle) {
                data.add(new SearchTitle(getSearchType(),
                        result.getListNum().getTopicListNum(), false));
            }
            data.addAll(result.getTopicList());
        }
        return data;
    }

    @Override
    public void onClickTopicAction(SearchTopic topic) {
        // The event is recorded only when getHasFollow() is 0. The check runs before the base
        // class acts, so it sees the flag as it was at the click.
        if (topic.getHasFollow() == 0) {
            AnalyticsUtil.trackEvent("gc436");
        }
        super.onClickTopicAction(topic);
    }

    @Override
    protected boolean canLoadMore() {
        // Always true, so the topic list keeps paging.
        return true;
    }

    @Override
    public int getSearchType() {
        return 11;
    }
}
