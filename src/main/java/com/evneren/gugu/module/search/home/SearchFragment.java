/*
 * Shows the combined search results for one keyword as a single vertical list grouped into
 * sections. The keyword travels from newInstance through the fragment arguments into the
 * SearchPresenter built in createPresenter. onViewCreated wires the list, pull-to-refresh,
 * load-more and retry handlers to that presenter and then starts the first search. The presenter
 * pushes results back through resetData, which rebuilds the adapter, and through the loading-state
 * methods. Item converters are built with the presenter, and its click relays land in the go*
 * methods here, which open either a detail screen or the per-type result screen.
 */
package com.evneren.gugu.module.search.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.search.SearchAuthorEntity;
import com.evneren.gugu.data.model.search.SearchBeanEntity;
import com.evneren.gugu.data.model.search.SearchChannelEntity;
import com.evneren.gugu.data.model.search.SearchClubEntity;
import com.evneren.gugu.data.model.search.SearchComicPlaysSerialsEntity;
import com.evneren.gugu.data.model.search.SearchComicSerialsEntity;
import com.evneren.gugu.data.model.search.SearchEntity;
import com.evneren.gugu.data.model.search.SearchMovieSerialsEntity;
import com.evneren.gugu.data.model.search.SearchSingleEntity;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.search.home.converts.SearchAuthorConvert;
import com.evneren.gugu.module.search.home.converts.SearchChannelConvert;
import com.evneren.gugu.module.search.home.converts.SearchClubConvert;
import com.evneren.gugu.module.search.home.converts.SearchComicPlaysSerialsConvert;
import com.evneren.gugu.module.search.home.converts.SearchComicSerialsConvert;
import com.evneren.gugu.module.search.home.converts.SearchMovieSerialsConvert;
import com.evneren.gugu.module.search.home.converts.SearchOtherConvert;
import com.evneren.gugu.module.search.home.converts.SearchSingleConvert;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;

/**
 * Acts as the presenter's View. Search results, errors and follow updates reach it on the main
 * thread, because every presenter subscription observes there.
 */
public class SearchFragment extends MvpFragment<SearchPresenter> implements SearchPresenter.View {

    private RecyclerView rvList;
    private ChuManRefreshLayout refreshLayout;
    private ComicLoadingWidget loadingWidget;

    /**
     * Holds every row of mixed entity kinds. resetData replaces its data, header and footer
     * wholesale, and the presenter reaches it through getAdapter to redraw after a follow change.
     */
    private MultipleRecyclerAdapter adapter;

    /**
     * The keyword is stored under the "extra_data" key, which createPresenter reads back, so the
     * two keys must stay identical.
     */
    public static SearchFragment newInstance(String data){
        Bundle args = new Bundle();
        args.putString("extra_data", data);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.rv_list);
        refreshLayout = view.findViewById(R.id.refresh);
        loadingWidget = view.findViewById(R.id.loading);
        // Registers one converter per result entity kind, each built with the presenter. A kind
        // that resetData adds but that has no converter registered here would have nothing to draw
        // it.
        adapter = MultipleRecyclerAdapter.create()
                .register(new SearchOtherConvert(getPresenter()))
                .register(new SearchComicSerialsConvert(getPresenter()))
                .register(new SearchMovieSerialsConvert(getPresenter()))
                .register(new SearchComicPlaysSerialsConvert(getPresenter()))
                .register(new SearchAuthorConvert(getPresenter()))
                .register(new SearchSingleConvert(getPresenter()))
                .register(new SearchChannelConvert(getPresenter()))
                .register(new SearchClubConvert(getPresenter()));

        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with isReload true, so the full-screen loading widget is
                // not shown. It uses the keyword the presenter last stored and the same type 0 as
                // the initial load.
                getPresenter().refresh(true, getPresenter().getKeyword(), 0);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                // Continues from the presenter's current page. resetData turns load-more off after
                // every refresh, so this fires only if load-more is enabled again later.
                getPresenter().loadMore(getPresenter().getKeyword(), 0);
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        rvList.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry from the failure state. Because isReload is true, showLoading is skipped,
                // so the failure widget stays up until resetData switches it to empty or hides it.
                getPresenter().refresh(true, getPresenter().getKeyword(), 0);
            }
        });
        // setRefreshing toggles whether the pull gesture is enabled, not the spinner, so this
        // disables pull-to-refresh.
        setRefreshing(false);
        // The initial search passes isReload false, so the presenter shows the full-screen loading
        // widget as soon as the request is subscribed.
        getPresenter().refresh(false,getPresenter().getKeyword(), 0);
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    @NonNull
    @Override
    protected SearchPresenter createPresenter() {
        // Falls back to an empty keyword when the fragment was created without arguments.
        String keyword = "";
        if(getArguments() != null){
            keyword = getArguments().getString("extra_data");
        }
        return new SearchPresenter(this, keyword);
    }

    @Override
    public void resetData(SearchBeanEntity data) {
        adapter.clearData();
        adapter.clearHeader();
        adapter.clearFooter();
        // type counts the full sections added so far. The first four kinds are added whenever they
        // are non-empty. Singles, channels and clubs are added only while type is at most 3;
        // otherwise each collapses into a footer entry that carries just its total.
        int type = 0;
        if (data != null) {

            if (data.getComicGroupList() != null && data.getComicGroupList().size() > 0) {
                SearchComicSerialsEntity firest = data.getComicGroupList().get(0);
                SearchComicSerialsEntity last = data.getComicGroupList().get(data.getComicGroupList().size() - 1);
                if (firest != null) {
                    firest.setHasTitleBar(true);
                    firest.setNum(data.getListNum().getComicGroupListNum());
                }
                if (last != null) {
                    last.setHasLine(true);
                }
                adapter.addData(data.getComicGroupList());
                type ++;
            }
            if (data.getMovieList() != null && data.getMovieList().size() > 0) {
                SearchMovieSerialsEntity firest = data.getMovieList().get(0);
                SearchMovieSerialsEntity last = data.getMovieList().get(data.getMovieList().size() - 1);
                if (firest != null) {
                    firest.setHasTitleBar(true);
                    firest.setNum(data.getListNum().getMovieListNum());
                }
                if (last != null) {
                    last.setHasLine(true);
                }
                adapter.addData(data.getMovieList());
                type ++;
            }
            if (data.getDramaGroupList() != null && data.getDramaGroupList().size() > 0) {
                SearchComicPlaysSerialsEntity firest = data.getDramaGroupList().get(0);
                SearchComicPlaysSerialsEntity last = data.getDramaGroupList().get(data.getDramaGroupList().size() - 1);
                if (firest != null) {
                    firest.setHasTitleBar(true);
                    firest.setNum(data.getListNum().getDramaGroupListNum());
                }
                if (last != null) {
                    last.setHasLine(true);
                }
                adapter.addData(data.getDramaGroupList());
                type ++;
            }
            if (data.getUserList() != null && data.getUserList().size() > 0) {
                SearchAuthorEntity firest = data.getUserList().get(0);
                SearchAuthorEntity last = data.getUserList().get(data.getUserList().size() - 1);
                if (firest != null) {
                    firest.setHasTitleBar(true);
                    firest.setNum(data.getListNum().getUserListNum());
                }
                if (last != null) {
                    last.setHasLine(true);
                }
                adapter.addData(data.getUserList());
                type ++;
            }
            if (data.getSingleList() != null && data.getSingleList().size() > 0) {
                // Example: with comic, movie and user results present, type is 3, so singles are
                // still added (type becomes 4) and channels and clubs each become a footer. If all
                // four leading kinds are present, singles go straight to a footer. This caps the
                // list at four full sections.
                if(type <= 3){
                    SearchSingleEntity firest = data.getSingleList().get(0);
                    SearchSingleEntity last = data.getSingleList().get(data.getSingleList().size() - 1);
                    if (firest != null) {
                        firest.setHasTitleBar(true);
                        firest.setNum(data.getListNum().getSingleListNum());
                    }
                    if (last != null) {
                        last.setHasLine(true);
                    }
                    adapter.addData(data.getSingleList());
                    type ++;
                }else{
                    adapter.addFooter(SearchEntity.newComic(data.getListNum().getSingleListNum()));
                }

            }
            if (data.getChannelList() != null && data.getChannelList().size() > 0) {
                if(type <= 3) {
                    SearchChannelEntity firest = data.getChannelList().get(0);
                    SearchChannelEntity last = data.getChannelList().get(data.getChannelList().size() - 1);
                    if (firest != null) {
                        firest.setHasTitleBar(true);
                        firest.setNum(data.getListNum().getChannelListNum());
                    }
                    if (last != null) {
                        last.setHasLine(true);
                    }
                    adapter.addData(data.getChannelList());
                    type++;
                }else{
                    adapter.addFooter(SearchEntity.newChannel(data.getListNum().getChannelListNum()));
                }
            }
            if (data.getClubList() != null && data.getClubList().size() > 0) {
                if(type <= 3){
                    SearchClubEntity firest = data.getClubList().get(0);
                    SearchClubEntity last = data.getClubList().get(data.getClubList().size() - 1);
                    if (firest != null) {
                        firest.setHasTitleBar(true);
                        firest.setNum(data.getListNum().getClubListNum());
                    }
                    if (last != null) {
                        last.setHasLine(true);
                    }
                    adapter.addData(data.getClubList());
                    type++;
                }else{
                    adapter.addFooter(SearchEntity.newComicClub(data.getListNum().getClubListNum()));
                }
            }
        }

        // Every refresh ends here, which stops the pull spinner. When the adapter reports no
        // items, the widget switches to the empty state; otherwise it is hidden.
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
        if (adapter.getItemCount() == 0) {
            showEmpty();
        } else {
            closeLoading();
        }
        // This runs after the presenter's setEnableLoadMore(true) for non-null data, so load-more
        // ends up off after every reset.
        setEnableLoadMore(false);
    }

    @Override
    public void addPageData(SearchBeanEntity data) {

    }

    @Override
    public void showLoading() {
        loadingWidget.setVisibility(View.VISIBLE);
        // The first argument selects the widget state: 0 here for loading, 1 in showLoadingFail,
        // and 2 in showEmpty, which also passes the empty-state drawable.
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void closeLoading() {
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

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only enables or disables the pull gesture. The spinner itself is stopped by
        // finishRefreshing in resetData.
        refreshLayout.setEnableRefresh(refreshing);
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        refreshLayout.setEnableLoadmore(enableLoadMore);
    }

    /**
     * Each More link opens SearchTypeActivity with a section code and the presenter's current
     * keyword. The codes are 1 users, 2 comic groups, 3 drama groups, 4 channels, 5 clubs, 6
     * movies and 7 singles.
     */
    @Override
    public void goAuthorMoreClick() {
        SearchTypeActivity.open(getActivity(), 1, getPresenter().getKeyword());
    }
    @Override
    public void goAuthorItemClick(SearchAuthorEntity data){
        AnotherNewActivity.open(getActivity(), data.getUserId());
    }
    @Override
    public void goChannelMoreClick() {
        SearchTypeActivity.open(getActivity(), 4, getPresenter().getKeyword());
    }
    @Override
    public void goChannelItemClick(SearchChannelEntity data) {
        ChannelReadMainActivity.open(getActivity(), data.getChannelId());
    }
    @Override
    public void goClubMoreClick() {
        SearchTypeActivity.open(getActivity(), 5, getPresenter().getKeyword());
    }
    @Override
    public void goClubItemClick(SearchClubEntity data){
        OtherComicClubMainActivity.open(getActivity(), data.getClubId());
    }
    @Override
    public void goComicPlaysSerialsMoreClick() {
        SearchTypeActivity.open(getActivity(), 3, getPresenter().getKeyword());
    }
    @Override
    public void goComicPlaysSerialsItemClick(SearchComicPlaysSerialsEntity data) {
        DramaSerialsActivity.openDetail(getActivity(), data.getGroupId());
    }
    @Override
    public void goComicSerialsMoreClick() {
        SearchTypeActivity.open(getActivity(), 2, getPresenter().getKeyword());
    }
    @Override
    public void goComicSerialsItemClick(SearchComicSerialsEntity data){
        ComicSerialsActivity.read(getActivity(), data.getGroupId());
    }
    @Override
    public void goMovieSerialsMoreClick() {
        SearchTypeActivity.open(getActivity(), 6, getPresenter().getKeyword());
    }
    @Override
    public void goMovieSerialsItemClick(SearchMovieSerialsEntity data) {
        MoviePresenter.readMovieSerials(getActivity(), data.getGroupId());
    }
    @Override
    public void goSingleMoreClick() {
        SearchTypeActivity.open(getActivity(), 7, getPresenter().getKeyword());
    }
    @Override
    public void goSingleItemClick(SearchSingleEntity data){
        // Only single types 4 and 14 open a screen; a tap on a single of any other type does
        // nothing.
        if(data.getType() == 4){
            ReadComicUtil.open(getActivity(), data.getSingleId());
        }else if(data.getType() == 14){
            H5PlaysActivity.readDramaByID(getActivity(), data.getSingleId());
        }
    }

    @NonNull
    @Override
    public SearchPresenter getPresenter() {
        return super.getPresenter();
    }
}
