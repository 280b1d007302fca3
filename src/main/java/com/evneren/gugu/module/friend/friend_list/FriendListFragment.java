/*
 * Shows a paged list of friends inside a refresh layout whose pull gesture is turned off, so rows
 * arrive only through presenter requests. onViewCreated builds a LoadMoreRecyclerAdapter with a
 * top-tip row type and a friend row type, and routes scroll-end paging to the presenter. The
 * presenter answers through the View methods: commitData replaces the rows, loadMoreData appends a
 * page, and the three reload methods drive the loading widget. Fetching follows visibility:
 * onResume and unhiding call prepareFetchData, while pausing or hiding clears the initiated flag
 * so a later return can fetch again.
 */
package com.evneren.gugu.module.friend.friend_list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.im.add_friend.ChatAddFriendActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.group.ChatGroupListActivity;

import java.util.List;

public class FriendListFragment extends MvpFragment<FriendListPresenter> implements FriendListPresenter.View {
    private RecyclerView mRecyclerView;
    private ChuManRefreshLayout mRefreshLayout;
    /**
     * Shared by commitData and loadMoreData; after each batch, both decide again whether paging
     * stays enabled.
     */
    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;

    @NonNull
    @Override
    protected FriendListPresenter createPresenter() {
        return new FriendListPresenter(this);
    }

    public static FriendListFragment newInstance() {
        return new FriendListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_friend_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh_view);
        // Pull-to-refresh is off, so the first page comes only from fetchData, the retry button or
        // onReload.
        mRefreshLayout.setEnableRefresh(false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new FriendListTopTipItem());
        // Row clicks: add-friend and group-list log an analytics event before opening their
        // screen, while a chat click opens a one-to-one chat with the tapped user's id and logs
        // nothing.
        mAdapter.addRegister(new FriendListItem(new FriendListItem.FriendListItemClick() {
            @Override
            public void onClickAddFriend() {
                UmengTrackUtils.track(UMActionId.UM_20171026_01);
                ChatAddFriendActivity.open(getContext());
            }

            @Override
            public void onClickGotoGroupList() {
                UmengTrackUtils.track(UMActionId.UM_20171026_02);
                ChatGroupListActivity.open(getContext());
            }

            @Override
            public void onClickChat(String user_id) {
                ChatActivity.openSingleChat(getContext(), user_id);
            }
        }));
        // Paging request; the presenter's reply comes back through loadMoreData below, which also
        // ends the adapter's loading state.
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                getPresenter().loadMoreData();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(
                new ColorDividerItemDecoration(
                        LinearLayoutManager.VERTICAL,
                        ScreenUtil.dpToPx(0.5f),
                        R.color.color_f2f2f2));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // Starts visible, in the same state showReloading sets, so it covers the list until the
        // presenter calls hideReloading.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // Retry re-runs the first-page request, the same call onReload makes.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().GetData();
            }
        });
    }

    /**
     * Public hook for a host to request a fresh first page directly, bypassing prepareFetchData.
     */
    public void onReload() {
        getPresenter().GetData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground goes through prepareFetchData with the flag that onPause
        // cleared.
        prepareFetchData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        onInVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing inside a host mirror onPause and onResume, since fragments swapped by
        // hide/show get no pause or resume calls of their own.
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInVisible();
        } else {
            prepareFetchData(false);
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // Clearing the initiated flag pairs with the prepareFetchData(false) calls in onResume and
        // onHiddenChanged, so each return to view can load again.
        setDataInitiated(false);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // mRecyclerView is set only in onViewCreated, so a fetch triggered before the view exists
        // is skipped rather than sending a request whose results have no adapter.
        if (mRecyclerView != null) {
            getPresenter().GetData();
        }
    }

    @Override
    public void commitData(List<Object> lst) {
        // Replaces, not appends: the old rows are dropped before the new first page is added.
        mAdapter.clearData();
        mAdapter.addDataList(lst);
        mAdapter.notifyDataSetChanged();
        // Paging is enabled only for a non-null, non-empty page; for example, 20 rows enable it,
        // while a null or empty list disables it.
        mAdapter.setLoadMoreEnable(lst != null && lst.size() > 0);
    }

    @Override
    public void loadMoreData(List<Object> lst) {
        mAdapter.addDataList(lst);
        mAdapter.notifyDataSetChanged();
        // Ends the current load-more state before deciding whether more pages may be requested.
        mAdapter.finishLoadMore();
        // An empty or null page turns paging off, so scrolling stops at the first page that
        // returns nothing.
        mAdapter.setLoadMoreEnable(lst != null && lst.size() > 0);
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
    public void showReloadError(String message) {
        mLoadingWidget.setVisibility(View.VISIBLE);
        // Same widget as showReloading, but with 1 as the first argument; the message text is not
        // shown.
        mLoadingWidget.setComicLoading(1, 0, 0);
    }
}
