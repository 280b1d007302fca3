/*
 * Shows the search results for one keyword in a pull-to-refresh list, with rows drawn by seven
 * converters, one per result kind. onCreate reads the kind and keyword from the launching intent,
 * sets up the search box and list, and asks the presenter for the first page. resetData and
 * addPageData are the View callbacks that fill the list. The int type is fixed when the screen
 * opens and chooses the box hint, the list that addPageData pages through, and the type sent with
 * every refresh and load-more. The More callbacks reopen this screen for a narrower kind, and the
 * item callbacks open detail screens.
 */
package com.evneren.gugu.module.search.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.search.SearchAuthorEntity;
import com.evneren.gugu.data.model.search.SearchBeanEntity;
import com.evneren.gugu.data.model.search.SearchChannelEntity;
import com.evneren.gugu.data.model.search.SearchClubEntity;
import com.evneren.gugu.data.model.search.SearchComicPlaysSerialsEntity;
import com.evneren.gugu.data.model.search.SearchComicSerialsEntity;
import com.evneren.gugu.data.model.search.SearchMovieSerialsEntity;
import com.evneren.gugu.data.model.search.SearchSingleEntity;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.search.home.converts.SearchTypeAuthorConvert;
import com.evneren.gugu.module.search.home.converts.SearchTypeChannelConvert;
import com.evneren.gugu.module.search.home.converts.SearchTypeClubConvert;
import com.evneren.gugu.module.search.home.converts.SearchTypeComicPlaysSerialsConvert;
import com.evneren.gugu.module.search.home.converts.SearchTypeComicSerialsConvert;
import com.evneren.gugu.module.search.home.converts.SearchTypeMovieSerialsConvert;
import com.evneren.gugu.module.search.home.converts.SearchTypeSingleConvert;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;

public class SearchTypeActivity extends MvpActivity<SearchPresenter> implements SearchPresenter.View {

    /**
     * The keyword last searched from this screen. onSearchClick compares against it to skip repeat
     * searches, and the retry button on the loading widget reuses it.
     */
    protected String keyword = "";

    private SearchTabView searchTabView;
    private RecyclerView rvList;
    private ComicLoadingWidget loadingWidget;
    private ChuManRefreshLayout refreshLayout;
    private MultipleRecyclerAdapter adapter;

    /**
     * Result kind code: 1 author, 2 comic series, 3 drama series, 4 channel, 5 club, 6 movie
     * series. Any other value, such as the 7 sent by goSingleMoreClick, is treated as single
     * works.
     */
    private int type;

    /**
     * Starts this screen with the result kind under extra_type and the keyword under extra_data,
     * the two extras that onCreate reads back.
     */
    public static void open(Context context, int type, String keyword) {
        Intent intent = new Intent(context, SearchTypeActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", keyword);
        IntentUtil.startActivity(context, intent);
    }

    @NonNull
    @Override
    protected SearchPresenter createPresenter() {
        // The presenter starts with an empty keyword string. The real keyword is passed as an
        // argument to each refresh and loadMore call.
        return new SearchPresenter(this, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_type);

        // Without extra_type the screen falls back to 2, so it acts as a comic series search.
        type = getIntent().getIntExtra("extra_type", 2);
        keyword = getIntent().getStringExtra("extra_data");

        searchTabView = (SearchTabView) findViewById(R.id.search_tab_view);
        // setSearch reads both type and keyword, so it must run after the two intent extras are
        // read.
        setSearch();

        rvList = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh);
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading);

        // Every converter gets the same presenter. All seven are registered because resetData can
        // put every kind of row into this one adapter.
        adapter = MultipleRecyclerAdapter.create()
                .register(new SearchTypeComicSerialsConvert(getPresenter()))
                .register(new SearchTypeMovieSerialsConvert(getPresenter()))
                .register(new SearchTypeComicPlaysSerialsConvert(getPresenter()))
                .register(new SearchTypeAuthorConvert(getPresenter()))
                .register(new SearchTypeSingleConvert(getPresenter()))
                .register(new SearchTypeChannelConvert(getPresenter()))
                .register(new SearchTypeClubConvert(getPresenter()));

        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh takes its keyword from the presenter rather than the field, and
                // keeps the screen's type.
                getPresenter().refresh(true, getPresenter().getKeyword(), type);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                // Load-more asks for the next page of the same type.
                getPresenter().loadMore(getPresenter().getKeyword(), type);
            }
        });

        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        rvList.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));

        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // Retry after a failure uses the keyword field, which onSearchClick keeps in step
                // with the search box.
                getPresenter().refresh(true, keyword, type);
            }
        });

        // The pull gesture is switched off before the first request, because setRefreshing only
        // toggles whether the gesture is enabled.
        setRefreshing(false);
        // The first load passes false as the first refresh argument, while pulls and retries pass
        // true.
        getPresenter().refresh(false, keyword, type);
    }

    /**
     * 设置搜索框
     */
    public void setSearch() {
        String hint;
        // Picks the hint from type. Any code outside 1 to 6, including 7 and 0, gets the
        // single-works hint.
        switch (type) {
            case 2:
                hint = getString(R.string.activity_search_type_comic_serials_hint);
                break;
            case 6:
                hint = getString(R.string.activity_search_type_movie_serials_hint);
                break;
            case 3:
                hint = getString(R.string.activity_search_type_comic_plays_hint);
                break;
            case 1:
                hint = getString(R.string.activity_search_type_author_hint);
                break;
            case 4:
                hint = getString(R.string.activity_search_type_channel_hint);
                break;
            case 5:
                hint = getString(R.string.activity_search_type_club_hint);
                break;
            default:
                hint = getString(R.string.activity_search_type_single_hint);
                break;
        }
        searchTabView.setHint(hint);
        // Shows the keyword that opened the screen in the box.
        setSearchText(keyword);
        // Submitting from the box goes through onSearchClick, clearing it does nothing, and the
        // box's back action closes the screen.
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String keywords) {
                onSearchClick(keywords);
            }

            @Override
            public void onClearKeywords() {
            }

            @Override
            public void onBackPressed() {
                finish();
            }
        });
        searchTabView.setFocusable(true);
        searchTabView.setFocusableInTouchMode(true);
    }

    /**
     * 给搜索框赋值
     * @param keyword 搜索关键字
     */
    public void setSearchText(String keyword) {
        searchTabView.setText(keyword);
    }

    /**
     * 点击搜索回调
     * @param keyword 搜索关键字
     */
    public void onSearchClick(String keyword) {
        // Only a keyword that differs from the current one starts a new search, so submitting
        // "abc" twice in a row loads once. The new search keeps the screen's type.
        if (!this.keyword.equals(keyword)) {
            this.keyword = keyword;
            setSearchText(keyword);

            getPresenter().refresh(false, keyword, type);
        }
    }

    /**
     * Replaces all rows. It clears the adapter, then appends each non-empty section in a fixed
     * order: comic series, movies, drama series, authors, single works, channels, clubs. The first
     * entity of a section is flagged to draw the section title bar and given that section's total
     * from getListNum. For example, 3 comic series and 2 authors give 5 rows, with title bars on
     * rows 0 and 3.
     */
    @Override
    public void resetData(SearchBeanEntity data) {
        adapter.clearData();
        if (data != null) {
            //漫画系列
            if (data.getComicGroupList() != null && data.getComicGroupList().size() > 0) {
                // If the first element is null, no entity is flagged, but the whole list is still
                // added.
                SearchComicSerialsEntity entity = data.getComicGroupList().get(0);
                if (entity != null) {
                    entity.setHasTitleBar(true);
                    entity.setNum(data.getListNum().getComicGroupListNum());
                }
                adapter.addData(data.getComicGroupList());
            }
            //影视系列
            if(data.getMovieList() != null && data.getMovieList().size() > 0){
                SearchMovieSerialsEntity searchMovieSerialsEntity = data.getMovieList().get(0);
                if (searchMovieSerialsEntity != null) {
                    searchMovieSerialsEntity.setHasTitleBar(true);
                    searchMovieSerialsEntity.setNum(data.getListNum().getMovieListNum());
                }
                adapter.addData(data.getMovieList());
            }
            //剧本系列
            if (data.getDramaGroupList() != null && data.getDramaGroupList().size() > 0) {
                SearchComicPlaysSerialsEntity entity = data.getDramaGroupList().get(0);
                if (entity != null) {
                    entity.setHasTitleBar(true);
                    entity.setNum(data.getListNum().getDramaGroupListNum());
                }
                adapter.addData(data.getDramaGroupList());
            }
            //作者
            if (data.getUserList() != null && data.getUserList().size() > 0) {
                SearchAuthorEntity entity = data.getUserList().get(0);
                if (entity != null) {
                    entity.setHasTitleBar(true);
                    entity.setNum(data.getListNum().getUserListNum());
                }
                adapter.addData(data.getUserList());
            }
            //单本
            if (data.getSingleList() != null && data.getSingleList().size() > 0) {
                SearchSingleEntity entity = data.getSingleList().get(0);
                if (entity != null) {
                    entity.setHasTitleBar(true);
                    entity.setNum(data.getListNum().getSingleListNum());
                }
                adapter.addData(data.getSingleList());
            }
            //频道
            if (data.getChannelList() != null && data.getChannelList().size() > 0) {
                SearchChannelEntity entity = data.getChannelList().get(0);
                if (entity != null) {
                    entity.setHasTitleBar(true);
                    entity.setNum(data.getListNum().getChannelListNum());
                }
                adapter.addData(data.getChannelList());
            }
            //漫画圈
            if (data.getClubList() != null && data.getClubList().size() > 0) {
                SearchClubEntity entity = data.getClubList().get(0);
                if (entity != null) {
                    entity.setHasTitleBar(true);
                    entity.setNum(data.getListNum().getClubListNum());
                }
                adapter.addData(data.getClubList());
            }
        }
        // The adapter is notified once, after every section is added. The refresh indicator stops
        // whether or not data came.
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();

        // With no rows at all, null data included, the empty state shows; otherwise the loading
        // widget is hidden.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            closeLoading();
        }
    }

    /**
     * Appends one page without clearing. Only the list that matches type is read, and the other
     * lists in data are ignored. A non-empty page keeps load-more on, and an empty or missing list
     * turns it off, which ends paging. Null data leaves load-more as it was.
     */
    @Override
    public void addPageData(SearchBeanEntity data) {
        if (data != null) {
            switch (type) {
                // default comes first but still catches only codes with no case of their own, for
                // example 7 from goSingleMoreClick.
                default:
                    //单本
                    if (data.getSingleList() != null && data.getSingleList().size() > 0) {
                        adapter.addData(data.getSingleList());
                        setEnableLoadMore(true);
                    } else {
                        setEnableLoadMore(false);
                    }
                    break;
                case 2:
                    //漫画系列
                    if (data.getComicGroupList() != null && data.getComicGroupList().size() > 0) {
                        adapter.addData(data.getComicGroupList());
                        setEnableLoadMore(true);
                    } else {
                        setEnableLoadMore(false);
                    }
                    break;
                case 3:
                    //剧本系列
                    if (data.getDramaGroupList() != null && data.getDramaGroupList().size() > 0) {
                        adapter.addData(data.getDramaGroupList());
                        setEnableLoadMore(true);
                    } else {
                        setEnableLoadMore(false);
                    }
                    break;
                case 1:
                    //作者
                    if (data.getUserList() != null && data.getUserList().size() > 0) {
                        adapter.addData(data.getUserList());
                        setEnableLoadMore(true);
                    } else {
                        setEnableLoadMore(false);
                    }
                    break;
                case 4:
                    //频道
                    if (data.getChannelList() != null && data.getChannelList().size() > 0) {
                        adapter.addData(data.getChannelList());
                        setEnableLoadMore(true);
                    } else {
                        setEnableLoadMore(false);
                    }
                    break;
                case 5:
                    //漫画圈
                    if (data.getClubList() != null && data.getClubList().size() > 0) {
                        adapter.addData(data.getClubList());
                        setEnableLoadMore(true);
                    } else {
                        setEnableLoadMore(false);
                    }
                    break;
                case 6:
                    if(data.getMovieList() != null && data.getMovieList().size() > 0){
                        adapter.addData(data.getMovieList());
                        setEnableLoadMore(true);
                    }else{
                        setEnableLoadMore(false);
                    }
                    break;
            }
        }
        // Both the refresh and load-more indicators are finished here, whichever gesture started
        // the request.
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
    }

    /**
     * The loading, failure and empty states differ by the first argument to setComicLoading. Only
     * the empty state also passes a drawable.
     */
    @Override
    public void showLoading() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        // Hiding uses GONE, so the widget takes no space over the list.
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public void showEmpty() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(2, R.drawable.kzt_1, 0);
    }

    @Override
    public MultipleRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only enables or disables the pull gesture. It does not start or stop a refresh.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setEnableRefresh(refreshing);
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        refreshLayout.setEnableLoadmore(enableLoadMore);
    }

    /**
     * Each More callback opens a new copy of this screen for one result kind with the presenter's
     * keyword, here 1 for authors, so that kind can be paged on its own.
     */
    @Override
    public void goAuthorMoreClick() {
        open(this, 1, getPresenter().getKeyword());
    }

    @Override
    public void goAuthorItemClick(SearchAuthorEntity data) {
        // Author rows open the user screen by user id.
        AnotherNewActivity.open(this, data.getUserId());
    }

    @Override
    public void goChannelMoreClick() {
        open(this, 4, getPresenter().getKeyword());
    }

    @Override
    public void goChannelItemClick(SearchChannelEntity data) {
        // Channel rows open the channel reader by channel id.
        ChannelReadMainActivity.open(this, data.getChannelId());
    }

    @Override
    public void goClubMoreClick() {
        open(this, 5, getPresenter().getKeyword());
    }

    @Override
    public void goClubItemClick(SearchClubEntity data) {
        // Club rows open that club's main screen by club id.
        OtherComicClubMainActivity.open(this, data.getClubId());
    }

    @Override
    public void goComicPlaysSerialsMoreClick() {
        open(this, 3, getPresenter().getKeyword());
    }

    @Override
    public void goComicPlaysSerialsItemClick(SearchComicPlaysSerialsEntity data) {
        // Drama series rows open the series detail by group id.
        DramaSerialsActivity.openDetail(this, data.getGroupId());
    }

    @Override
    public void goComicSerialsMoreClick() {
        open(this, 2, getPresenter().getKeyword());
    }

    @Override
    public void goComicSerialsItemClick(SearchComicSerialsEntity data) {
        // Comic series rows open the series reader by group id.
        ComicSerialsActivity.read(this, data.getGroupId());
    }

    @Override
    public void goMovieSerialsMoreClick() {
        open(this, 6,getPresenter().getKeyword());
    }

    @Override
    public void goMovieSerialsItemClick(SearchMovieSerialsEntity data) {
        // Movie series rows are opened through MoviePresenter with the group id.
        MoviePresenter.readMovieSerials(SearchTypeActivity.this, data.getGroupId());
    }

    @Override
    public void goSingleMoreClick() {
        // 7 has no case in either switch, so the new screen takes the default branches and lists
        // single works.
        open(this, 7, getPresenter().getKeyword());
    }

    @Override
    public void goSingleItemClick(SearchSingleEntity data) {
        // Type 4 opens the comic reader and type 14 the H5 drama page, both by single id. Any
        // other type ignores the click.
        if (data.getType() == 4) {
            ReadComicUtil.open(this, data.getSingleId());
        } else if (data.getType() == 14) {
            H5PlaysActivity.readDramaByID(this, data.getSingleId());
        }
    }
}
