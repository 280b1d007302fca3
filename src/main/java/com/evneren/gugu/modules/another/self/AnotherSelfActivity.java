/*
 * Shows the trends of the user id held in settings, with pull-to-refresh, load-more, a full-screen
 * loading and error widget, and an empty-state footer. User actions and EventBus events go to
 * AnotherSelfPresenter. The presenter calls back through the View methods here to update the
 * widget, the refresh layout, and the adapter's contents and footers. Contents hold TrendInfo rows
 * for the registered TrendAdapterItemGroup, and the footer list holds at most one EmptyHolderData.
 * The EventBus subscription lasts from onStart to onStop.
 */
package com.evneren.gugu.modules.another.self;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.module.comic.another.trend.TrendAdapterItemGroup;
import com.evneren.gugu.modules.another.event.DeleteTrendEvent;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子动态列表
 */

public class AnotherSelfActivity extends MvpActivity<AnotherSelfPresenter> implements AnotherSelfPresenter.View {
    /**
     * Used only when open is called from an Activity, so that caller can pick out this screen's
     * result.
     */
    private static final int REQUEST_CODE = 45211;

    @Nullable
    private ComicLoadingWidget mLoadingWidget;
    private ChuManRefreshLayout mRefreshLayout;

    private MultipleTypeRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * From an Activity, the screen starts for a result with REQUEST_CODE; any other Context starts
     * it plainly, and no result is delivered.
     */
    public static void open(@NonNull Context context) {
        Intent intent = new Intent(context, AnotherSelfActivity.class);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    @NonNull
    @Override
    protected AnotherSelfPresenter createPresenter() {
        return new AnotherSelfPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        setContentView(R.layout.activity_another_self);
        mRefreshLayout = findViewById(R.id.swipe_refresh);
        mRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing false keeps the full-screen loading widget hidden during a pull, because
                // the refresh layout shows its own indicator.
                getPresenter().refresh(false);
            }
        });
        mRefreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadmore();
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        // TrendAdapterItemGroup receives the RecyclerView, the adapter itself and 100.
        // EmptyAdapterItem renders the EmptyHolderData footer that showEmptyComments adds.
        mAdapter.register(new TrendAdapterItemGroup(mRecyclerView, mAdapter, 100))
                .register(new EmptyAdapterItem())
        ;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Tapping retry on the error state runs the first load again with the loading
                // widget shown.
                getPresenter().refresh(true);
            }
        });
        // The first load shows the loading widget, unlike a pull-to-refresh.
        getPresenter().refresh(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered here only between onStart and onStop, so a DeleteTrendEvent posted
        // while the screen is stopped is not handled by this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onVipResult(VipPrice price) {
        // A VipPrice event fetches the user profile again. Its result is not used here, and
        // bindLoadingAndLife ties the request to this screen's lifecycle.
        LoginApi.getUserProfile().compose(bindLoadingAndLife(null, true)).subscribe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTrendEvent(DeleteTrendEvent event) {
        // Runs on the main thread. The presenter sends the delete request and, on success, calls
        // onTrendDelete to drop the row.
        getPresenter().deleteTrend(event.logId);
    }

    @Override
    public void showLoading() {
        // This call passes 0 as its first argument for the loading display; showLoadError uses the
        // same call with 1 instead.
        mLoadingWidget.setComicLoading(
                0,
                0,
                0
        );
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadError(Throwable error) {
        // The error text is shown as a toast, and the widget stays visible in its error state
        // until the retry tap.
        ToastUtils.show(ExceptionUtils.getDescription(error));
        mLoadingWidget.setComicLoading(
                1,
                0,
                0
        );
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog(null, false, false);
    }

    @Override
    public void hideLoadingDialog() {
        dismissLoadingDialog();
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

    private EmptyHolderData mEmptyHolderData;

    @Override
    public void showEmptyComments() {
        // The footer object is built on the first empty result and then reused for every later
        // one.
        if (mEmptyHolderData == null) {
            mEmptyHolderData = new EmptyHolderData();
            mEmptyHolderData.setState(2);
            mEmptyHolderData.setViewBgRes(R.color.color_fbfbfb);
            mEmptyHolderData.setBackgroundColor(R.color.color_fbfbfb);
        }
        // Contents are cleared as well as footers, so the adapter then holds only the single empty
        // footer.
        mAdapter.getFooters().clear();
        mAdapter.getContents().clear();
        // 添加底部数据
        mAdapter.getFooters().add(mEmptyHolderData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyComments() {
        mAdapter.getFooters().clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetData(@NonNull List<TrendInfo> trendInfoList) {
        // setAll replaces all contents. The presenter calls hideEmptyComments just before this, so
        // the old rows and the footer are both replaced together.
        mAdapter.getContents().setAll(trendInfoList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendData(@NonNull List<TrendInfo> trendInfoList) {
        // The incoming list is copied before it is added, and the whole list is redrawn rather
        // than just the new range.
        mAdapter.getContents().addAll(new ArrayList<>(trendInfoList));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTrendDelete(String logId) {
        // Scans the contents for the first TrendInfo whose logId matches and removes only that one
        // entry. Entries that are not TrendInfo are skipped, and nothing changes if no entry
        // matches.
        for (int i = 0; i < mAdapter.getContents().size(); i++) {
            if (mAdapter.getContents().get(i) instanceof TrendInfo &&
                    StringUtil.isEqual(((TrendInfo) mAdapter.getContents().get(i)).logId, logId)) {
                mAdapter.getContents().remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
