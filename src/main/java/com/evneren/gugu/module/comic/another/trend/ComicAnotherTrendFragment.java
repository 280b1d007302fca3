/*
 * Shows another user's trend feed as a list headed by a row for the user's channel and club,
 * followed by trend entries loaded page by page. The fragment is the presenter's View.
 * onViewCreated hands the profile to the presenter, wires load-more and retry to it, then starts
 * the first refresh. The presenter calls back into the loading, data and empty-state methods. The
 * adapter's header, content and footer lists are the shared state: the empty state replaces the
 * header with a single placeholder footer, and hideEmptyComments puts the header back.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.user.UserProfile;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class ComicAnotherTrendFragment extends MvpFragment<ComicAnotherTrendPresenter> implements ComicAnotherTrendPresenter.View {
    /**
     * Argument key under which newInstance stores the profile and onViewCreated reads it back.
     */
    private static final String EXTRA_USER = "EXTRA_USER";

    /**
     * The profile travels as a Serializable argument, so a fragment the framework recreates still
     * gets the same user.
     */
    public static ComicAnotherTrendFragment newInstance(UserProfile user) {
        ComicAnotherTrendFragment fragment = new ComicAnotherTrendFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView mRecyclerView;
    private MultipleTypeRecyclerAdapter mAdapter;
    private ChuManRefreshLayout mRefreshLayout;
    private ComicLoadingWidget mLoadingWidget;
    private EmptyHolderData mEmptyHolderData;
    private UserProfile mUserProfile;

    @NonNull
    @Override
    protected ComicAnotherTrendPresenter createPresenter() {
        return new ComicAnotherTrendPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comic_another_trend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing profile calls finish() and returns before any setup, so the methods below rely
        // on mUserProfile and the views being set.
        mUserProfile = (UserProfile) getArguments().getSerializable(EXTRA_USER);
        if(mUserProfile== null){
            ToastUtils.show(getString(R.string.data_parse_error));
            finish();
            return;
        }

        // The presenter gets the profile before any refresh or load-more can reach it.
        getPresenter().init(mUserProfile);

        mRefreshLayout = view.findViewById(R.id.refresh_view);
        // Pull-down refresh is off; the layout only drives load-more, while full refreshes come
        // from the first load, the retry button and refresh().
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadmore();
            }
        });

        mRecyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity());
        // The header item renders UserProfile rows, the trend group renders TrendInfo rows with
        // access to the list and adapter, and the empty item renders the placeholder.
        mAdapter.register(new ChannelAndClubAdapterItem())
                .register(new TrendAdapterItemGroup(mRecyclerView, mAdapter))
                .register(new EmptyAdapterItem());

        // The profile is the only header, placed above the trend contents.
        mAdapter.getHeaders().add(mUserProfile);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = view.findViewById(R.id.loading_layout);
        // Retry after a failed load repeats the same refresh(true) call as the first load.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                getPresenter().refresh(true);
            }
        });

        // The first load uses refresh(true), while the public refresh() below passes false.
        getPresenter().refresh(true);
    }

    public void refresh(){
        getPresenter().refresh(false);
    }

    @Override
    public void showLoading() {
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError(Throwable throwable) {
        // The error text is shown as a toast, and the loading widget stays visible in a different
        // state than in showLoading.
        ToastUtils.show(ExceptionUtils.getDescription(throwable));
        mLoadingWidget.setComicLoading(1, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishRefreshing() {
        mRefreshLayout.finishRefreshing();
    }

    @Override
    public void finishLoadmore() {
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void enableLoadmore(boolean enable) {
        mRefreshLayout.setEnableLoadmore(enable);
    }

    @Override
    public void showEmptyComments() {
        // The placeholder is created once and reused on later calls.
        if(mEmptyHolderData == null){
            mEmptyHolderData = new EmptyHolderData();
            mEmptyHolderData.setState(2);
        }
        // Clearing headers, footers and contents leaves the placeholder as the only row, so the
        // profile header is hidden as well.
        mAdapter.getHeaders().clear();
        mAdapter.getFooters().clear();
        mAdapter.getContents().clear();
        mAdapter.getFooters().add(mEmptyHolderData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyComments() {
        // Restores the profile header and removes the placeholder; contents are left for resetData
        // or appendData to fill.
        mAdapter.getHeaders().clear();
        mAdapter.getFooters().clear();
        mAdapter.getHeaders().add(mUserProfile);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetData(@NonNull List<TrendInfo> trendInfos) {
        // resetData replaces all contents with a copy of the given list, while appendData adds to
        // the end; both redraw the whole list.
        mAdapter.getContents().setAll(new ArrayList<>(trendInfos));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendData(@NonNull List<TrendInfo> trendInfos) {
        mAdapter.getContents().addAll(new ArrayList(trendInfos));
        mAdapter.notifyDataSetChanged();
    }
}
