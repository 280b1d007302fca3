/*
 * Shows the user's VIP purchase records as a paged list, with one loading widget covering the
 * loading, error and empty states. `onCreate` creates the presenter before `initView`, because
 * view setup asks it for the page size and the listeners call into it. The presenter then calls
 * back through the `View` methods to switch states and deliver pages. Scrolling to the load-more
 * footer calls `loadMoreRecordData`, and `showLoadingMore` ends that footer cycle. Tapping contact
 * on a failed record goes through the presenter and back to `showFeedbackPage`.
 */
package com.evneren.gugu.modules.vip.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.club.widget.RecyclerViewLoadMoreView;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;
import com.evneren.gugu.modules.vip.record.data.VipRecord;

import java.util.List;

public class VipRecordActivity extends BaseActivity implements VipRecordContract.View {

    public static void open(final Context context) {
        final Intent intent = new Intent(context, VipRecordActivity.class);
        context.startActivity(intent);
    }

    private VipRecordContract.Presenter mPresenter;
    private ComicLoadingWidget mLoadingView;
    private VipRecordAdapter mAdapter;
    private PullToRefreshRecyclerView mRecyclerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_record);
        // The presenter's constructor calls `getHost`, which only returns this activity, so it can
        // run before any view is looked up.
        mPresenter = new VipRecordPresenter(this);
        initView();
        fetchData(true);
    }

    private void initView() {
        final BackTitleBar backTitleBar = findViewById(R.id.title_bar);
        backTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mLoadingView = findViewById(R.id.loading_view);
        mAdapter = new VipRecordAdapter();
        mAdapter.setOnActionListener(new VipRecordAdapter.OnActionListener() {
            @Override
            public void onClickContact(@NonNull VipRecord vipRecord) {
                mPresenter.openFeedback(vipRecord);
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // The footer is built around the inner `RecyclerView` that `PullToRefreshRecyclerView`
        // wraps.
        final RecyclerViewLoadMoreView loadMoreView = new RecyclerViewLoadMoreView(this, mRecyclerView.getRecyclerView());
        mRecyclerView.setLoadMoreFooter(loadMoreView);
        // Swipe refreshing is turned off, so the only ways to reload are the initial load and the
        // error retry.
        mRecyclerView.setSwipeEnable(false);
        // Uses the same page size, 30, that the presenter requests from the API.
        mRecyclerView.setLoadMoreCount(mPresenter.getPageSize());
        mRecyclerView.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
                mPresenter.loadMoreRecordData();
            }
        });
    }

    private void fetchData(boolean showProgress) {
        // `onCreate` passes `true`, so the first load shows the loading widget until the presenter
        // hides it.
        mPresenter.loadRecordData(showProgress);
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            mLoadingView.setComicLoading(0, 0, 0);
        } else {
            if (mLoadingView.getVisibility() != View.GONE) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoadingMore(boolean hasMore) {
        // `hasMore` comes from the presenter and is `true` only after a full page; the second
        // argument is always `false` here.
        mRecyclerView.onFinishLoading(hasMore, false);
    }

    @Override
    public void showError(@NonNull String errorMsg) {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingView.setComicLoading(1, 0, 0);
        mLoadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // A retry always shows progress again and restarts from the first page, not from
                // the page that failed.
                mPresenter.loadRecordData(true);
            }
        });
    }

    @Override
    public void showEmptyView() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // Unlike the loading and error states, the empty state also passes a string resource for
        // the text the widget shows.
        mLoadingView.setComicLoading(2, 0, R.string.string_vip_record_empty);
    }

    @Override
    public void setRecordData(boolean append, @Nullable List<VipRecord> recordList) {
        // `append` is `false` for a first page, which replaces the rows, and `true` for later
        // pages. The adapter ignores null or empty lists in both cases.
        if (append) {
            mAdapter.appendData(recordList);
        } else {
            mAdapter.setData(recordList);
        }
    }

    @Override
    public void showFeedbackPage(@NonNull VipRecord vipRecord) {
        FeedbackManager.openFeedbackActivity();
    }

    @Override
    public Activity getHost() {
        return this;
    }
}
