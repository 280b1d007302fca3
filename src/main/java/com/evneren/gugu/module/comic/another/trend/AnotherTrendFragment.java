/*
 * Shows one user's trends as a paged list backed by ComicAnotherTrendPresenter. onViewCreated
 * reads the UserInfo argument, hands it to the presenter, builds an adapter with trend, empty and
 * load-more item types, then asks for the first page with the loading widget shown. Scrolling runs
 * checkLoadmore, which requests the next page once the last row is visible; the presenter answers
 * through the View methods below, which reset or append contents and add or remove the shared
 * footer. isLoadMoreDoing is set in checkLoadmore and cleared only by finishLoadmore.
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
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.modules.another.IRefreshFragment;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnotherTrendFragment extends MvpFragment<ComicAnotherTrendPresenter> implements ComicAnotherTrendPresenter.View, IRefreshFragment {
    /**
     * Key under which newInstance stores the user and onViewCreated reads it back.
     */
    private static final String EXTRA_USER = "EXTRA_USER";
    private RecyclerView mRecyclerView;
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * One footer instance for the fragment's lifetime, found again in the footers list with
     * contains, so it can be moved or removed without creating duplicates.
     */
    private LoadMoreHolderData loadMoreHolderData = new LoadMoreHolderData();
    private boolean isEnableLoadmore;
    /**
     * Stops the many onScrolled calls made while a page is loading from each starting another
     * request.
     */
    private boolean isLoadMoreDoing;
    private ComicLoadingWidget mLoadingWidget;
    private UserInfo mUserInfo;
    private LinearLayoutManager mLinearLayoutManager;
    private EmptyHolderData mEmptyHolderData;

    public static AnotherTrendFragment newInstance(UserInfo userInfo) {
        AnotherTrendFragment anotherTrendFragment = new AnotherTrendFragment();
        Bundle bundle = new Bundle();
        // The user travels as a Serializable argument; without it onViewCreated closes the
        // fragment.
        bundle.putSerializable(EXTRA_USER,userInfo);
        anotherTrendFragment.setArguments(bundle);
        return anotherTrendFragment;
    }

    @NonNull
    @Override
    protected ComicAnotherTrendPresenter createPresenter() {
        return new ComicAnotherTrendPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_another_trend,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        mUserInfo = (UserInfo) getArguments().getSerializable(EXTRA_USER);
        // On a missing user the method returns before the presenter is initialised or the views
        // are looked up, so no refresh is ever started.
        if (mUserInfo == null){
            ToastUtils.show(getString(R.string.data_parse_error));
            finish();
            return;
        }
        // Must come before any refresh, since both presenter loads read userInfo.profile.userId.
        getPresenter().init(mUserInfo);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity());
        mAdapter.register(new TrendAdapterItemGroup(mRecyclerView, mAdapter, 101))
                .register(new EmptyAdapterItem())
                .register(new LoadMoreAdapterItem());

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadmore();
            }
        });


        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // Retrying after an error passes true so the loading widget is shown again.
        mLoadingWidget.setOnLoadingAgainClickListener(v -> {
            getPresenter().refresh(true);
        });
        getPresenter().refresh(true);
    }

    @Override
    public void refresh() {
        // Refreshes started from outside pass false, so the list stays visible and no loading
        // widget covers it.
        getPresenter().refresh(false);
    }

    @Override
    public void finishRefreshing() {

    }

    @Override
    public void showLoading() {
        mLoadingWidget.setComicLoading(0,0,0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError(Throwable e) {
        // The widget stays visible after an error, and its retry click calls refresh(true).
        ToastUtils.show(ExceptionUtils.getDescription(e));
        mLoadingWidget.setComicLoading(1,0,0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishLoadmore() {
        isLoadMoreDoing = false;
        // The footer is the single shared loadMoreHolderData instance. Removing it notifies the
        // adapter, since no appendData follows when the page fails.
        if (mAdapter.getFooters().contains(loadMoreHolderData)) {
            mAdapter.getFooters().remove(loadMoreHolderData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void enableLoadmore(boolean isEnableLoadmore) {
        this.isEnableLoadmore = isEnableLoadmore;
        if (this.isEnableLoadmore) {
            if (mAdapter.getFooters().contains(loadMoreHolderData)) {
                mAdapter.getFooters().remove(loadMoreHolderData);
            }
            mAdapter.getFooters().add(mAdapter.getFooters().size(),loadMoreHolderData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyComments() {
        if (mEmptyHolderData == null) {
            mEmptyHolderData = new EmptyHolderData();
            mEmptyHolderData.setState(2);
        }
        mAdapter.getHeaders().clear();
        mAdapter.getFooters().clear();
        mAdapter.getContents().clear();
        mAdapter.getFooters().add(mEmptyHolderData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyComments() {
        // Clears the load-more footer and any empty item but keeps the contents, which the
        // following resetData replaces.
        mAdapter.getHeaders().clear();
        mAdapter.getFooters().clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetData(@NonNull List<TrendInfo> items) {
        // A new ArrayList is passed so the adapter does not hold the presenter's list object.
        mAdapter.getContents().setAll(new ArrayList<>(items));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendData(@NonNull List<TrendInfo> items) {
        mAdapter.getContents().addAll(new ArrayList(items));
        mAdapter.notifyDataSetChanged();
    }

    private void checkLoadmore() {
        // Runs only when the last adapter position is visible, paging is enabled and no page is
        // loading. For example, with 21 items, a last visible position of 20 equals 21 - 1 and
        // triggers one loadmore.
        if (mLinearLayoutManager.findLastVisibleItemPosition() == mLinearLayoutManager.getItemCount() - 1 && isEnableLoadmore && !isLoadMoreDoing) {
            isLoadMoreDoing = true;
            getPresenter().loadmore();
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "trzydt";
    }
}
