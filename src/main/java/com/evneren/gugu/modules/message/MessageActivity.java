/*
 * Shows the notification categories in a RecyclerView backed by mList and reloads them through
 * NotificationPageApi on every onResume. loadData shows the loading widget only while the list is
 * empty. The API then calls back onNotificationPageApiSucceed, which replaces mList and notifies
 * the adapter, or onNotificationPageApiError. The loading widget covers loading, error and empty
 * states and is hidden once rows exist, so a failed refresh leaves the previous rows in place.
 */
package com.evneren.gugu.modules.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.message.NotificationPageApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.message.domain.NotificationPage.NotificationData;
import com.evneren.gugu.modules.message.domain.NotificationPage.NotificationStatus;
import com.evneren.gugu.modules.message.info.MessageInfoListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: the notification categories the server lists (comments, likes, follows, ...). A row
 * opens that category's notices; the list is read again each time the screen comes back.
 */
public class MessageActivity extends BaseActivity implements NotificationPageApi.NotificationPageApiCallback {

    /**
     * This list is the adapter's only data source; it is cleared and refilled on each successful
     * load.
     */
    private final List<NotificationStatus> mList = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    private NotificationPageApi mApi;

    /**
     * No new-task flag is set, so the context should be an Activity.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(view -> onBackPressed());
        mLoadingWidget = findViewById(R.id.loading_widget);
        // The retry button reruns the same load that onResume starts.
        mLoadingWidget.setOnLoadingAgainClickListener(view -> loadData());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_category, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The bound status is captured by the click listener, so a tap opens the category
                // the row showed when it was bound.
                NotificationStatus status = mList.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.iv_icon)).setImageResource(status.getIconRes());
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(status.getName());
                holder.itemView.setOnClickListener(v ->
                        MessageInfoListActivity.open(MessageActivity.this, status.getName(), status.getType()));
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        // The API is created last in onCreate, so it exists before the first onResume calls
        // loadData.
        mApi = new NotificationPageApi(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // Only an empty screen shows the loading state; a reload over existing rows runs silently.
        if (mList.isEmpty()) {
            // setComicLoading takes 0 here, 1 on error and 2 on an empty result; the other two
            // arguments are 0 in every call.
            mLoadingWidget.setComicLoading(0, 0, 0);
            mLoadingWidget.setVisibility(View.VISIBLE);
        }
        mApi.initData();
    }

    @Override
    public void onNotificationPageApiError() {
        // An error is shown only when nothing is on screen; otherwise the old rows stay.
        if (mList.isEmpty()) {
            mLoadingWidget.setComicLoading(1, 0, 0);
            mLoadingWidget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNotificationPageApiSucceed(NotificationData notificationData) {
        mList.clear();
        // A missing category list is treated as an empty one, which leads to the empty state
        // below.
        if (notificationData.getNotification_status() != null) {
            mList.addAll(notificationData.getNotification_status());
        }
        mAdapter.notifyDataSetChanged();
        if (mList.isEmpty()) {
            mLoadingWidget.setComicLoading(2, 0, 0);
            mLoadingWidget.setVisibility(View.VISIBLE);
        } else {
            mLoadingWidget.setVisibility(View.GONE);
        }
    }
}
