/*
 * Lists channels for a group and production type, with paging and pull-to-refresh; tapping a row
 * asks the presenter to post the work to that channel. The group id and type come from the intent
 * extras written by open and are passed to every presenter call. A first-page result replaces the
 * adapter contents and later pages append to them. A full-screen loading widget covers the initial
 * load and its errors. After a successful post, the matching row's status is updated in place and
 * an event is posted on the default EventBus.
 */
package com.evneren.gugu.module.channel.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.module.channel.submission_search.ChannelSearchItem;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelFollowActivity extends MvpActivity<ChannelFollowPresenter> implements ChannelFollowPresenter.View{

    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private int mProductionType;
    private String mGroupId;

    /**
     * The extra keys here must match the ones read in onCreate; a missing type extra is later read
     * as 0.
     */
    public static void open(Context context, String groupId, int productionType) {
        Intent intent = new Intent(context, ChannelFollowActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("proc_type", productionType);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    protected ChannelFollowPresenter createPresenter() {
        return new ChannelFollowPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGroupId = getIntent().getStringExtra("group_id");
        mProductionType = getIntent().getIntExtra("proc_type", 0);

        setContentView(R.layout.activity_channel_follow);

        mRecyclerView = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new ChannelSearchItem(new ChannelSearchItem.ChannelSearchItemClickListener() {
            @Override
            public void onClick(final Channel channel) {
                // Only the tapped row's channel id goes to the presenter; the outcome comes back
                // through postSuccess with that same id.
                getPresenter().postToChannel(mProductionType, mGroupId, channel.channel_id);
            }
        }));
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging state lives in the presenter, so only the group and type are passed; the
                // presenter advances its own page counter.
                getPresenter().onLoadMore(mGroupId, mProductionType);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(0.5F), R.color.color_f2f2f2));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        // The widget is made visible before the first request, so the empty list is never shown
        // bare while loading.
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // A retry from the error widget uses the non-reload path, so the presenter shows
                // the loading widget again.
                getPresenter().onRequest(mGroupId, mProductionType, false);
            }
        });

        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true tells the presenter not to show the full-screen widget; the refresh
                // layout's own indicator is ended in commitData.
                getPresenter().onRequest(mGroupId, mProductionType, true);
            }
        });
        getPresenter().onRequest(mGroupId, mProductionType, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void commitData(List<Channel> channels) {
        // A non-empty first page clears old rows before adding, so a refresh replaces the list
        // instead of extending it. An empty page shows the adapter's empty state and turns
        // load-more off.
        if (channels.size() > 0){
            mAdapter.cancelEmpty();
            mAdapter.clearData();
            mAdapter.addDataList(channels);
            mAdapter.notifyDataSetChanged();
            mAdapter.setLoadMoreEnable(true);
        } else {
            mAdapter.setEmpty(2, 0, 0);
            mAdapter.setLoadMoreEnable(false);
        }
        // Both indicators are ended on either branch, so a successful refresh always stops
        // spinning.
        mAdapter.finishLoadMore();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void loadMore(List<Channel> channels) {
        // An empty page means there is nothing further, so load-more is switched off until the
        // next first-page result turns it back on.
        if (channels.size() > 0) {
            mAdapter.addDataList(channels);
            mAdapter.notifyDataSetChanged();
            mAdapter.setLoadMoreEnable(true);
        } else {
            mAdapter.setLoadMoreEnable(false);
        }
        mAdapter.finishLoadMore();
    }

    @Override
    public void loadMoreError() {
        // Load-more stays enabled here; the presenter has already stepped its page back, so the
        // next trigger asks for the same page again.
        mAdapter.finishLoadMore();
    }

    @Override
    public void showReloading() {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void hideReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showReloadError(Throwable e) {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public void postSuccess(String channel_id, ChannelPostResult result) {
        // The adapter data is scanned linearly, and items that are not Channel are skipped. The
        // loop stops at the first row whose id matches.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getData().get(i) instanceof Channel) {
                Channel channel = (Channel) mAdapter.getData().get(i);
                if (channel.channel_id.equals(channel_id)) {
                    // The shared Channel object is changed in place, so notifyItemChanged(i)
                    // rebinds just that row with the new status.
                    channel.status = result.getStatus();
                    mAdapter.notifyItemChanged(i);
                    // Other screens learn of the post through this event, which carries the
                    // channel id, the full result and the GET_SEARCH_CHANNEL_LIST type.
                    ChannelCreateEvent event = new ChannelCreateEvent();
                    event.type = ChannelCreateApi.GET_SEARCH_CHANNEL_LIST;
                    event.channel_id = channel_id;
                    event.result = result;
                    EventBus.getDefault().post(event);
                    break;
                }
            }
        }
    }
}
