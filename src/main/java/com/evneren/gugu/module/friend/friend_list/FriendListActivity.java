/*
 * Shows the user's friend list as one vertical RecyclerView and hands all data fetching to
 * FriendListPresenter. onCreate builds the adapter with two row registers, sets up the loading
 * widget and calls onReload, which asks the presenter for the first page. The presenter calls back
 * on the main thread: commitData replaces the rows, loadMoreData appends a page, and the show/hide
 * methods drive the loading widget. Clicks on rows come back through FriendListItem's callback and
 * open the add-friend, group-list or single-chat screen. Load-more stays on only while the latest
 * batch is non-empty.
 */
package com.evneren.gugu.module.friend.friend_list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.friend.friend_message_setting.FriendMessageSettingActivity;
import com.evneren.gugu.modules.im.add_friend.ChatAddFriendActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.group.ChatGroupListActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

public class FriendListActivity extends MvpActivity<FriendListPresenter> implements FriendListPresenter.View {

    private ImageActionTitleBar mTitleBar;
    private ChuManRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    private LoadMoreRecyclerAdapter mAdapter;

    /**
     * Starts the screen from the proxy's context; the activity reads no intent extras, so a bare
     * Intent is enough.
     */
    public static void open(@NonNull ContextProxy proxy) {
        proxy.startActivity(new Intent(proxy.getContext(), FriendListActivity.class));
    }

    @NonNull
    @Override
    protected FriendListPresenter createPresenter() {
        return new FriendListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_friend_list);

        mTitleBar = findViewById(R.id.title_bar);

        // Adds a tinted settings button to the title bar; a tap logs an analytics event before
        // opening the friend message settings screen.
        mTitleBar.addImageButton(R.drawable.icon_tb_light_setting, ContextCompat.getColor(this, R.color.color_222222), v1 -> {
            AnalyticsUtil.trackEvent("jy301");
            FriendMessageSettingActivity.open(v1.getContext());
        });

        mRefreshLayout = findViewById(R.id.refresh_view);
        // Pull-to-refresh is off, so a reload can only come from startup or the loading widget's
        // retry button.
        mRefreshLayout.setEnableRefresh(false);

        mRecyclerView = findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);

        // Each register handles rows whose data class it declares: FriendListTopTipItem takes
        // String items and FriendListItem takes HomeFriendInfoModel items.
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new FriendListTopTipItem());
        mAdapter.addRegister(new FriendListItem(new FriendListItem.FriendListItemClick() {
            @Override
            public void onClickAddFriend() {
                AnalyticsUtil.trackEvent("jy206");
                ChatAddFriendActivity.open(FriendListActivity.this);
            }

            @Override
            public void onClickGotoGroupList() {
                AnalyticsUtil.trackEvent("jy207");
                ChatGroupListActivity.open(FriendListActivity.this);
            }

            @Override
            public void onClickChat(String userID) {
                ChatActivity.openSingleChat(FriendListActivity.this, userID);
            }
        }));

        // Scrolling to the end calls the presenter, which requests the next page and delivers it
        // through loadMoreData below.
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                getPresenter().loadMoreData();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // Draws a 0.5dp divider between rows, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(
                1, ScreenUtil.dpToPx(0.5f), R.color.color_f2f2f2));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = findViewById(R.id.loading_layout);

        // The widget is made visible before the first fetch, so it covers the list until the
        // presenter calls hideReloading.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // The retry tap runs the same path as the first load, which resets the presenter
                // back to page 1.
                onReload();
            }
        });

        // Starts the first load. The adapter and widget must already exist, because the
        // presenter's callbacks use them.
        onReload();
    }

    public void onReload() {
        getPresenter().GetData();
    }

    @Override
    public void commitData(List<Object> list) {
        // Clearing first makes a reload replace the list rather than add to it.
        mAdapter.clearData();
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();

        // After GetData the list always holds the two fixed rows, so load-more is turned on; only
        // a null or empty list turns it off.
        mAdapter.setLoadMoreEnable(list != null && list.size() > 0);
    }

    @Override
    public void loadMoreData(List<Object> list) {
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();
        // Load-more is finished before it is enabled again: a page of 12 friends keeps it on,
        // while an empty page turns it off and ends paging.
        mAdapter.finishLoadMore();

        mAdapter.setLoadMoreEnable(list != null && list.size() > 0);
    }

    @Override
    public void showReloading() {
        mLoadingWidget.setVisibility(View.VISIBLE);
        // Uses the same widget arguments as the initial loading state set in onCreate.
        mLoadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void hideReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showReloadError(String message) {
        mLoadingWidget.setVisibility(View.VISIBLE);
        // Differs from the loading state only in the first argument; the widget's retry button
        // then calls onReload.
        mLoadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public String getPageName() {
        return "4txl";
    }
}
