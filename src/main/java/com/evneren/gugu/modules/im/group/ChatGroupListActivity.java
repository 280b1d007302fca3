/*
 * Lists group chats in a paged RecyclerView and opens a group chat when a ChatMessageEvent of type
 * 2 arrives. onCreate sets up the title, the adapter, the divider and the loading widget, then
 * starts the first load through onRequest. onRequest creates one ChatGetGroupListApi on first use
 * and gives it a callback. That callback replaces the rows on refresh and appends rows on
 * load-more. It adds a count footer at the end when the total is large enough, and on failure it
 * shows the loading widget again, whose retry listener calls onRequest.
 */
package com.evneren.gugu.modules.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.model.chat.ChatGroupInfo;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.friend.widget.ChatFriendFootItem;
import com.evneren.gugu.modules.im.group.api.ChatGetGroupListApi;
import com.evneren.gugu.modules.im.group.domain.ChatGroupListVal;
import com.evneren.gugu.modules.im.group.widget.ChatGroupListItem;
import com.evneren.gugu.modules.im.message.event.ChatMessageEvent;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatGroupListActivity extends BaseActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, ChatGroupListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. The unregister in onStop must match
        // this register, or EventBus keeps a reference to the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResult(ChatMessageEvent event) {
        if (event.type == 2) {
            // open group
            ChatGroupInfo.GroupInfo info = (ChatGroupInfo.GroupInfo) event.data;
            ChatActivity.openGroupChat(this, IMUtil.getIMGroupID(info.obj_type, info.obj_id));
        }
    }

    private BackTitleBar mBackTitleBarView;
    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private ChatGetGroupListApi mApi;
    private TextView mTvCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        mBackTitleBarView = (BackTitleBar) findViewById(R.id.title_bar);

        mBackTitleBarView.setTitle("我的群聊");
        mBackTitleBarView.showBackIcon(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new ChatGroupListItem());

        // String rows, such as the count footer added in onNoMoreData, render through this
        // register.
        mAdapter.addRegister(new ChatFriendFootItem());

        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The guard skips paging if the adapter asks for more before onRequest has created
                // mApi.
                if (mApi != null) {
                    mApi.getListNext();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(0.5f), R.color.color_f2f2f2));
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setComicLoading(0, 0, 0);
                mLoadingWidget.setVisibility(View.VISIBLE);
                onRequest();
            }
        });

        mTvCount = (TextView) findViewById(R.id.tv_text);

        onRequest();
    }

    /**
     * Both are set on every non-empty refresh and read later by onNoMoreData. mCount holds the
     * server's counts value, not the number of rows loaded.
     */
    private int mCount;
    private String mStrCount;

    private void onRequest() {
        if (mApi == null) {
            mApi = new ChatGetGroupListApi();
        }

        mApi.getChatGroupList(new SingleTypeRefreshAndLoadMoreCallback<ChatGroupListVal>() {
            @Override
            protected void onRefreshDataSuccess(ChatGroupListVal data) {
                // An empty first page shows the adapter's empty state and turns off load-more, so
                // no further page is requested.
                if (data == null || data.list == null || data.list.size() <= 0) {
                    mAdapter.setEmpty(2, 0, 0);
                    mAdapter.setLoadMoreEnable(false);
                    mTvCount.setVisibility(View.GONE);
                } else {
                    mAdapter.cancelEmpty();
                    // Clearing the data and the footer first makes a refresh replace the rows
                    // instead of adding to them, and removes any earlier count footer.
                    mAdapter.clearData();
                    mAdapter.clearFoot();

                    mCount = data.counts;
                    mAdapter.addDataList(data.list);
                    mAdapter.setLoadMoreEnable(true);
                    mTvCount.setVisibility(View.GONE);
                    // For example, counts 12 gives 共12个群聊. The same string is reused as the footer
                    // text.
                    mStrCount = "共" + data.counts + "个群聊";
                    mTvCount.setText(mStrCount);
                }

                mAdapter.notifyDataSetChanged();
                mLoadingWidget.setVisibility(View.GONE);
            }

            @Override
            protected void onLoadMoreDataSuccess(ChatGroupListVal data) {
                // Appends the next page after the rows already loaded. mCount keeps the value from
                // the last refresh.
                mAdapter.addDataList(data.list);
                mAdapter.finishLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // The footer appears only for large totals. With counts 30 the list ends without a
                // footer; with counts 120 it ends with 共120个群聊. Load-more is switched off in both
                // cases.
                if (mCount >= 50) {
                    mAdapter.addFoot(mStrCount);
                }
                mAdapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String message) {
                super.onFail(e, message);
                // Showing the loading widget again on failure makes the retry listener set in
                // onCreate available, so the user can restart the request.
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }
}
