/*
 * Shows either my chat friends or my blacklist in one paged list, chosen by the type passed to
 * open. onCreate sets up the title, the list and a loading cover, then requests the first page;
 * one ChatGetFriendOrBlackListApi object serves both the first page and later pages. The refresh
 * callback fills or empties the list, load-more appends, and a failure brings back the loading
 * cover whose retry tap requests the first page again.
 */
package com.evneren.gugu.modules.im.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.im.friend.api.ChatGetFriendOrBlackListApi;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberListVal;
import com.evneren.gugu.modules.im.group.widget.ChatGroupMemberListItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

/**
 * My chat friends (type 0) or my blacklist (type 1), paged. A row opens the user's page.
 */
public class ChatFriendListActivity extends BaseActivity {
    /**
     * Values for the type extra read in onCreate.
     */
    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_BLACK = 1;
    private static final String EXTRA_TYPE = "extra_type";

    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private ChatGetFriendOrBlackListApi mApi;
    private int mType;

    /**
     * The type goes into the intent extras and decides the title and which list is requested.
     */
    public static void open(Activity activity, int type) {
        Intent intent = new Intent(activity, ChatFriendListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // A missing extra falls back to the friend list.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_FRIEND);

        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);
        // The blacklist type gets the blacklist title; any other value, including unknown ones,
        // gets the friend list title.
        titleBar.setTitle(ResourcesUtils.getString(mType == TYPE_BLACK ? R.string.setting_item_blacklist : R.string.chat_friend_list_title));
        titleBar.showBackIcon(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.addRegister(new ChatGroupMemberListItem());
        // mApi is created by the first onRequest; the check keeps a load-more fired earlier from
        // failing.
        mAdapter.setLoadMoreListener(() -> {
            if (mApi != null) {
                mApi.getListNext();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(
                LinearLayoutManager.VERTICAL, DisplayUtils.dp2px(0.5f), R.color.color_e5e5e5));
        recyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // The retry tap resets the loading cover and asks for the first page again through
        // onRequest.
        mLoadingWidget.setOnLoadingAgainClickListener(v -> {
            mLoadingWidget.setComicLoading(0, 0, 0);
            onRequest();
        });
        onRequest();
    }

    private void onRequest() {
        // The api object is kept across retries so getListNext keeps paging from its latest
        // request.
        if (mApi == null) {
            mApi = new ChatGetFriendOrBlackListApi();
        }
        // Type selects the endpoint: the blacklist url for TYPE_BLACK, the friend list url
        // otherwise.
        String url = mType == TYPE_BLACK ? ChatGetFriendOrBlackListApi.GET_BLACK_LIST : ChatGetFriendOrBlackListApi.GET_FRIEND_LIST;
        mApi.getChatFriendOrBlackList(url, new SingleTypeRefreshAndLoadMoreCallback<ChatGroupMemberListVal>() {
            @Override
            protected void onRefreshDataSuccess(ChatGroupMemberListVal data) {
                // Old rows are cleared first, so a retried first page replaces them instead of
                // adding to them.
                mAdapter.clearData();
                // An empty or missing list shows the empty state and turns load-more off, since
                // there is nothing to page from.
                if (data == null || data.list == null || data.list.isEmpty()) {
                    mAdapter.setEmpty(2, 0, 0);
                    mAdapter.setLoadMoreEnable(false);
                } else {
                    mAdapter.cancelEmpty();
                    mAdapter.addDataList(data.list);
                    mAdapter.setLoadMoreEnable(true);
                }
                mAdapter.notifyDataSetChanged();
                // The loading cover is hidden only once the first page has been handled.
                mLoadingWidget.setVisibility(View.GONE);
            }

            @Override
            protected void onLoadMoreDataSuccess(ChatGroupMemberListVal data) {
                mAdapter.addDataList(data.list);
                // Ends the load-more state so the adapter can ask for the next page.
                mAdapter.finishLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Stops further page requests once the server has no more rows.
                mAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String message) {
                // The base callback runs first, then the loading cover is shown again so the retry
                // tap can restart from the first page.
                super.onFail(e, message);
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }
}
