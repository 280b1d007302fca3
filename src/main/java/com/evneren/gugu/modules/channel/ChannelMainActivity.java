/*
 * Deprecated channel main screen showing a header row followed by a task list. onResume calls
 * onRefresh, which asks ChannelCreateApi for the channel's inner info; the result is handled in
 * onResult as a ChannelCreateEvent of type GET_INNER_CHANNEL_INFO. mList is the shared model: the
 * ChannelInnerInfoVal at index 0, then its tasks, and ChannelMainAdapter reads it directly. Menu
 * and task clicks also arrive as ChannelCreateEvents and open other screens using mChannelId and
 * the mMemberType from the last load.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.controllers.ChannelManageActivityController;
import com.evneren.gugu.modules.channel.domain.ChannelInnerInfoVal;
import com.evneren.gugu.modules.channel.domain.ChannelReadHeaderTaskVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.widget.ChannelMainHeaderItem;
import com.evneren.gugu.modules.channel.widget.ChannelMainTaskListItem;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unchecked")
@Deprecated
public class ChannelMainActivity extends BaseActivity {
    public static final String CHANNEL_ID = "channel_id";

    private String mChannelId;

    private ComicLoadingWidget mLoadingWidget;
    private RecyclerView mRecyclerView;
    private ArrayList<Object> mList;
    private ChannelCreateApi channelCreateApi;
    private int mMemberType;

    public static void open(Context context, String channelId) {
        Intent starter = new Intent(context, ChannelMainActivity.class);
        starter.putExtra(CHANNEL_ID, channelId);
        // With CLEAR_TOP, an existing instance in the task is reused, and any activities above it
        // are closed.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events, including sticky ones posted while stopped, reach this screen only between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the data after returning from any of the screens
        // opened below.
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        mList = new ArrayList<>();
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);
        setContentView(R.layout.activity_channel_main);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(new ChannelMainAdapter());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mLoadingWidget = findViewById(R.id.loading_layout);
        // 0: loading state
        mLoadingWidget.setComicLoading(0, 0, 0);
        // The retry button simply repeats the request; its result comes back through onResult.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                onRefresh();
            }
        });
        channelCreateApi = new ChannelCreateApi(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMResult(IMEvent event) {
        // Only IM events of type 1 are handled, and they rebind just the header row at position 0.
        if (event.type == 1) {
            mRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onResult(ChannelCreateEvent event) {
        if (event.type.equals(ChannelCreateApi.GET_INNER_CHANNEL_INFO)) {
            // action true marks a successful load; false switches the loading widget to its error
            // state.
            if (event.action) {
                if (mList == null)
                    mList = new ArrayList<>();
                // The list is rebuilt from scratch: the header at 0 and tasks from 1 on, so 3
                // tasks give 4 rows.
                mList.clear();
                ChannelInnerInfoVal data = (ChannelInnerInfoVal) event.data;
                mMemberType = data.member_type;
                mList.add(data);
                for (int i = 0; i < data.task_list.size(); i++) {
                    mList.add(data.task_list.get(i));
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // Hiding is posted to the RecyclerView's queue instead of done at once, so it runs
                // after the current main-thread work, including the dataset change just notified.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingWidget.setVisibility(View.GONE);
                    }
                });
            } else {
                mLoadingWidget.setVisibility(View.VISIBLE);
                // 1: error state
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        }
        // The sticky copy is removed so it cannot close a later instance when that instance
        // registers.
        if (event.type.equals("click_main_back")) {
            finish();
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (event.type.equals("channel_main_menu_click")) {
            ChannelReadHeaderTaskVal data = (ChannelReadHeaderTaskVal) event.data;
            // Menu ids 0 to 3 each open one screen; id 0 also passes red_dot parsed as an int, and
            // other ids are ignored.
            if (data.id == 0) {//收益
                ChannelManageActivityController.open(this, mChannelId, TypeParseUtil.parseInt(data.red_dot), 0);
            } else if (data.id == 1) {//工作台
                ChannelEditorWorkspaceActivity.open(this, mChannelId);
            } else if (data.id == 2) {//发布展示
                ChannelHomeShowActivity.open(this, mChannelId);
            } else if (data.id == 3) {//推广
                ChannelRecActivity.open(this, mChannelId, mMemberType);
            }
        }
        // Removing the sticky event keeps a later registration from reloading again.
        if (event.type.equals("update_main")) {
            onRefresh();
            EventBus.getDefault().removeStickyEvent(event);
        }
        if (event.type.equals("on_click_main_task_item")) {
            ChannelInnerInfoVal.Task data = (ChannelInnerInfoVal.Task) event.data;
            // Task types 1 to 4 route to screens; type 1 opens the workspace with the extra
            // argument 3, and other types do nothing.
            if (data.type == 1) {//审批状态
                ChannelEditorWorkspaceActivity.open(this, mChannelId, 3);
            } else if (data.type == 2) {//投稿任务
                ChannelEditorWorkspaceActivity.open(this, mChannelId);
            } else if (data.type == 3) {//发布任务
                ChannelHomeShowActivity.open(this, mChannelId);
            } else if (data.type == 4) {//推广
                ChannelRecActivity.open(this, mChannelId, mMemberType);
            }
        }
    }

    private void onRefresh() {
        if (channelCreateApi == null)
            channelCreateApi = new ChannelCreateApi(this);
        channelCreateApi.getInnerChannelInfoRequest(mChannelId);
    }

    /**
     * Row type depends only on position, so mList must keep the header at index 0.
     */
    private class ChannelMainAdapter extends RecyclerView.Adapter {
        private static final int HEARD = 0;
        private static final int LIST = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == HEARD) {
                holder = new ChannelMainHeaderHolder(new ChannelMainHeaderItem(parent.getContext()));
            } else {
                holder = new ChannelMainListHolder(new ChannelMainTaskListItem(parent.getContext()));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == HEARD) {
                ChannelMainHeaderHolder mHolder = (ChannelMainHeaderHolder) holder;
                mHolder.bind(mList.get(position));
            } else {
                ChannelMainListHolder mHolder = (ChannelMainListHolder) holder;
                mHolder.bind(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is HEARD and every other position is LIST.
            return position == 0 ? 0 : 1;
        }

        private class ChannelMainHeaderHolder extends RecyclerView.ViewHolder {
            private ChannelMainHeaderItem mItem;

            ChannelMainHeaderHolder(View itemView) {
                super(itemView);
                mItem = (ChannelMainHeaderItem) itemView;
            }

            public void bind(Object item) {
                mItem.setData(item);
            }
        }

        private class ChannelMainListHolder extends RecyclerView.ViewHolder {
            private ChannelMainTaskListItem mItem;

            ChannelMainListHolder(View itemView) {
                super(itemView);
                mItem = (ChannelMainTaskListItem) itemView;
            }

            public void bind(Object item) {
                mItem.setData(item);
            }
        }
    }
}
