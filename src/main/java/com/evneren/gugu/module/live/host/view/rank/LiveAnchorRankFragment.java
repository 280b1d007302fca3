/*
 * Fragment that shows one paged anchor ranking list, either week or month as chosen by its type
 * argument, for the anchor id in its arguments. fetchData shows a loading placeholder and starts a
 * refresh. Pull-to-refresh and load-more both go through loadData, which shares the page counter
 * and the adapter's header, content and footer lists. Each response puts the current anchor's own
 * entry in header 0. On refresh, the first three ranked entries move into a top-three header at
 * index 1 and the rest become rows. A load-more footer is shown while pages look full.
 */
package com.evneren.gugu.module.live.host.view.rank;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.live.AnchorRankInfo;
import com.evneren.gugu.data.model.live.AnchorRankInfoWrapper;
import com.evneren.gugu.data.model.live.TopAnchorRankList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.rank.adapter.AnchorRankAdapterItemGroup;
import com.evneren.gugu.module.live.host.view.rank.adapter.TopAnchorRankAdapterItem;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * 有周排名和月排名
 */
public class LiveAnchorRankFragment extends BaseFragment {

    /**
     * Any type other than TYPE_WEEK loads the month ranking.
     */
    private static final int TYPE_WEEK = 0;
    private static final int TYPE_MONTH = 1;

    public static LiveAnchorRankFragment newWeekInstance(String anchorId) {
        LiveAnchorRankFragment fragment = new LiveAnchorRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", TYPE_WEEK);
        bundle.putString("extra_id", anchorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LiveAnchorRankFragment newMonthInstance(String anchorId) {
        LiveAnchorRankFragment fragment = new LiveAnchorRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", TYPE_MONTH);
        bundle.putString("extra_id", anchorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ChuManRefreshLayout mRefreshLayout;
    private MultipleTypeRecyclerAdapter mAdapter;

    private String anchorId;
    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a non-empty page.
     */
    private int page;
    /**
     * Single footer and placeholder instances, so the add, remove and contains calls can find them
     * by identity.
     */
    private LoadMoreHolderData mLoadMoreData = new LoadMoreHolderData();
    private EmptyHolderData mEmptyData = new EmptyHolderData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_anchor_rank, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyData.setBackgroundColor(R.color.color_ffffff);
        RecyclerView recyclerView = view.findViewById(R.id.rv_rank_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = MultipleTypeRecyclerAdapter
                .create(getActivity())
                .register(new AnchorRankAdapterItemGroup())
                .register(new TopAnchorRankAdapterItem())
                .register(new LoadMoreAdapterItem())
                .register(new EmptyAdapterItem());
        // Load-more continues from the current page, while refresh restarts at page 1.
        mAdapter.setOnLoadMoreListener(() -> loadData(false));
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshListener(() -> loadData(true));
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        showComicLoading();
        loadData(true);
    }

    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        loadDataByType(page)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(wrapper -> {
                    // Old rows stay visible until a refresh response arrives. Clearing here also
                    // drops the loading placeholder.
                    if (isRefresh) {
                        clearAll();
                    }
                })
                .map(wrapper -> {
                    // Marks the wrapper's own entry as current and replaces any earlier one at
                    // header 0, so repeated loads keep a single copy.
                    wrapper.info.isCurrent = true;
                    if (mAdapter.getHeaders().size() > 0 && mAdapter.getHeaders().get(0) instanceof AnchorRankInfo) {
                        mAdapter.getHeaders().remove(0);
                    }
                    mAdapter.getHeaders().add(0, wrapper.info);
                    return wrapper.rankList;
                })
                .map(anchorRankInfos -> {
                    // Only a non-empty refresh page feeds the top-three header. Entries are taken
                    // one at a time from index 0 and removed from the list. With 20 entries the
                    // header gets the first three and 17 remain. With 2 entries both move, the
                    // list ends empty and page is not advanced.
                    if (isRefresh && anchorRankInfos != null && anchorRankInfos.size() > 0) {
                        TopAnchorRankList topAnchorRankList = new TopAnchorRankList();
                        topAnchorRankList.rankList = new ArrayList<>();
                        for (int i = 0, size = Math.min(3, anchorRankInfos.size()); i < size; i++) {
                            topAnchorRankList.rankList.add(anchorRankInfos.get(0));
                            anchorRankInfos.remove(0);
                        }
                        // Replaces an earlier top-three header so that repeated refreshes do not
                        // stack them.
                        if (mAdapter.getHeaders().size() > 1 && mAdapter.getHeaders().get(1) instanceof TopAnchorRankList) {
                            mAdapter.getHeaders().remove(1);
                        }
                        mAdapter.getHeaders().add(1, topAnchorRankList);
                    }
                    return anchorRankInfos;
                })
                .subscribe(anchorRankInfos -> {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishRefreshing();
                    }
                    if (!isRefresh) {
                        // A load-more reply removes the footer first. It is added back below only
                        // if this page still looks full.
                        if (mAdapter.getFooters().contains(mLoadMoreData)) {
                            mAdapter.getFooters().remove(mLoadMoreData);
                        }
                        mAdapter.loadMoreComplete();
                    }
                    if (anchorRankInfos != null && anchorRankInfos.size() > 0) {
                        mAdapter.getContents().addAll(anchorRankInfos);
                        // A page counts as full at 20 entries, or at 17 on refresh because three
                        // went to the header. A refresh with 20 raw entries leaves 17, so
                        // load-more stays on; with 19 it leaves 16 and load-more is turned off. A
                        // load-more page of 19 also turns it off.
                        if (anchorRankInfos.size() < 20 && (!isRefresh || anchorRankInfos.size() < 17)) {
                            mAdapter.setEnableLoadMore(false);
                        } else {
                            mAdapter.getFooters().add(mLoadMoreData);
                            mAdapter.setEnableLoadMore(true);
                        }
                        page++;
                    } else {
                        // The empty state is shown only on refresh and only when no header is
                        // present.
                        if (isRefresh && mAdapter.getHeaders().isEmpty()) {
                            showEmpty();
                        }
                    }
                    notifyDataChanged();
                }, throwable -> {
                    // On error, the refresh spinner stops and the error is reported by toast and
                    // log. The page counter is left unchanged.
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.finishRefreshing();
                    }
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    private Observable<AnchorRankInfoWrapper> loadDataByType(int page) {
        if (getType() == TYPE_WEEK) {
            return getWeekRank(page);
        } else {
            return getMonthRank(page);
        }
    }

    private Observable<AnchorRankInfoWrapper> getWeekRank(int page) {
        return RepositoryProvider.providerLiveRepo().getWeekAnchorRank(getAnchorId(), page);
    }

    private Observable<AnchorRankInfoWrapper> getMonthRank(int page) {
        return RepositoryProvider.providerLiveRepo().getMonthAnchorRank(getAnchorId(), page);
    }

    private String getAnchorId() {
        // Read once from the arguments and cached. It is "-1" when there are no arguments.
        if (anchorId == null) {
            anchorId = getArguments() == null ? "-1" : getArguments().getString("extra_id");
        }
        return anchorId;
    }

    private int getType() {
        return getArguments() != null ? getArguments().getInt("extra_type", TYPE_WEEK) : TYPE_WEEK;
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private void showComicLoading() {
        // Adds the shared placeholder as a header in state 0 and redraws at once, before the first
        // request returns.
        mEmptyData.setState(0);
        mAdapter.getHeaders().add(mEmptyData);
        mAdapter.notifyDataSetChanged();
    }

    private void showEmpty() {
        // No redraw happens here. The caller in loadData calls notifyDataChanged afterwards.
        mEmptyData.setState(2);
        mAdapter.getHeaders().add(mEmptyData);
    }

    private void clearAll() {
        // Removes every header (placeholder, current anchor, top three), all rows and the footer.
        mAdapter.getHeaders().clear();
        mAdapter.getContents().clear();
        mAdapter.getFooters().clear();
    }
}
