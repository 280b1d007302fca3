/*
 * Builds the combined result screen that shows every category at once. parseData walks nine
 * categories in a fixed order and passes each to appendSearchResult, with index counting the
 * non-empty categories already added. The first seven non-empty categories get a count title and
 * at most two items; later ones get only a link row. canLoadMore is false, so the list is built
 * from a single page. Clicks and follow actions are passed to the base class and logged as
 * analytics events.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.search.SearchAuthor;
import com.evneren.gugu.data.model.search.SearchComicPlaySerials;
import com.evneren.gugu.data.model.search.SearchComicSerials;
import com.evneren.gugu.data.model.search.SearchMovieSerials;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.data.model.search.SearchSingleWorks;
import com.evneren.gugu.data.model.search.SearchTopic;
import com.evneren.gugu.data.model.search.SearchType;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.data.SearchGap;
import com.evneren.gugu.module.search.data.SearchTitle;
import com.evneren.gugu.module.search.data.SearchTitleMore;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部
 */
public class SearchTotalTypePresenter extends AbsSearchTypePresenter {

    /**
     * Number of items shown per category among the first seven. A category whose count exceeds it
     * gets true as the third argument of its title.
     */
    private static final int TYPE_MAX_SIZE = 2;

    public SearchTotalTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected List parseData(int page, SearchResult result) {
        ArrayList data = new ArrayList();

        // index grows only when a category was actually appended, so empty categories take no
        // slot. Example: if types 2 and 6 are empty, type 1 is appended at index 0.
        int index = 0;
        if (appendSearchResult(data, 2, index,
                result.getListNum().getComicGroupListNum(), result.getComicGroupList())) {
            index++;
        }

        if (appendSearchResult(data, 6, index,
                result.getListNum().getMovieListNum(), result.getMovieList())) {
            index++;
        }

        if (appendSearchResult(data, 1, index,
                result.getListNum().getUserListNum(), result.getUserList())) {
            index++;
        }

        if (appendSearchResult(data, 10, index,
                result.getListNum().getPostListNum(), result.getPostList())) {
            index++;
        }

        if (appendSearchResult(data, 11, index,
                result.getListNum().getTopicListNum(), result.getTopicList())) {
            index++;
        }

        if (appendSearchResult(data, 5, index,
                result.getListNum().getClubListNum(), result.getClubList())) {
            index++;
        }

        if (appendSearchResult(data, 4, index,
                result.getListNum().getChannelListNum(), result.getChannelList())) {
            index++;
        }

        if (appendSearchResult(data, 3, index,
                result.getListNum().getDramaGroupListNum(), result.getDramaGroupList())) {
            index++;
        }

        // This is the last category, so its return value is not needed.
        appendSearchResult(data, 7, index,
                result.getListNum().getSingleListNum(), result.getSingleList());

        return data;
    }

    /**
     * Returns true only when searchData is non-empty, and that is what advances the caller's
     * index. Null or empty lists add nothing.
     */
    private boolean appendSearchResult(List data, int type, int index,
                                       int count, List searchData) {
        if (searchData != null && searchData.size() > 0) {
            if (index < 7) { //前7类搜索结果，每类最多显示TYPE_MAX_SIZE项
                // The title text comes from a string resource filled with the type name and the
                // count passed through StringUtil.format99Plus. The flag is true when, for
                // example, a count of 5 exceeds the two items shown.
                data.add(new SearchTitle(type, count, count > TYPE_MAX_SIZE,
                        ResourcesUtils.getString(R.string.search_format_type_title,
                                SearchType.getTypeName(type),
                                StringUtil.format99Plus(count))));
                // Stops at the list size or at two, whichever comes first, so a one-item list adds
                // one row.
                for (int i = 0; i < searchData.size() && i < TYPE_MAX_SIZE; i++) {
                    data.add(searchData.get(i));
                }
            } else { //超过7类搜索结果，只显示title
                // Only the category at index 7 adds the gap, so a single separator precedes the
                // whole run of link rows. With all nine categories present, type 3 gets the gap
                // plus a link row and type 7 gets only a link row.
                if (index == 7) { //第一项加分隔符
                    data.add(new SearchGap());
                }
                data.add(new SearchTitleMore(type, count));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClickComicSerials(SearchComicSerials comicSerials) {
        super.onClickComicSerials(comicSerials);
        AnalyticsUtil.trackEvent("gc431");
    }

    @Override
    public void onClickMovieSerials(SearchMovieSerials movieSerials) {
        super.onClickMovieSerials(movieSerials);
        AnalyticsUtil.trackEvent("gc431");
    }

    @Override
    public void onClickComicPlaySerials(SearchComicPlaySerials comicPlaySerials) {
        super.onClickComicPlaySerials(comicPlaySerials);
        AnalyticsUtil.trackEvent("gc431");
    }

    @Override
    public void onClickSingleWorks(SearchSingleWorks singleWorks) {
        super.onClickSingleWorks(singleWorks);
        AnalyticsUtil.trackEvent("gc431");
    }

    @Override
    public void onClickMore(int type) {
        super.onClickMore(type);
        // Types 7 and 3 log one event that carries the type name; every other type logs a plain
        // event.
        if (type == 7) {
            AnalyticsUtil.trackEvent("gc434", "search",
                    SearchType.getTypeName(7));
        } else if (type == 3) {
            AnalyticsUtil.trackEvent("gc434", "search",
                    SearchType.getTypeName(3));
        }else{
            AnalyticsUtil.trackEvent("gc432");
        }
    }

    @Override
    public void onFollowUser(SearchAuthor user) {
        // Recorded only when getHasFollow() is 0, and checked before the base class runs, so it
        // reflects the flag at the moment of the click.
        if (user.getHasFollow() == 0) {
            AnalyticsUtil.trackEvent("gc433");
        }
        super.onFollowUser(user);
    }

    @Override
    public void onClickTopicAction(SearchTopic topic) {
        if (topic.getHasFollow() == 0) {
            AnalyticsUtil.trackEvent("gc433");
        }
        super.onClickTopicAction(topic);
    }

    @Override
    protected boolean canLoadMore() {
        // No paging: the combined list is complete after the first page.
        return false;
    }

    @Override
    public int getSearchType() {
        // 0 is not among the category types passed to appendSearchResult.
        return 0;
    }
}
