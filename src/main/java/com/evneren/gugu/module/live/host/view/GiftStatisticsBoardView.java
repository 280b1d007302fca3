/*
 * Running list of received gifts on the host side. Each call to appendData adds one
 * LiveGiftMessage to the end of an in-memory list, shows it as a row with sender name, gift name
 * and count, and scrolls to it. The view offers no way to remove or merge entries, so the list
 * grows with every gift appended.
 */
package com.evneren.gugu.module.live.host.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播端直播间 礼物统计列表, 目前不是礼物榜逻辑
 */
public class GiftStatisticsBoardView extends FrameLayout {

    private RecyclerView recyclerView;
    private MyAdapter mAdapter;

    public GiftStatisticsBoardView(@NonNull Context context) {
        this(context, null);
    }

    public GiftStatisticsBoardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftStatisticsBoardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_gift_statistics, this);

        recyclerView = findViewById(R.id.gift_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The new row's index is the list size before appending. For example, with 3 rows the gift
     * lands at index 3, which is both the position reported to notifyItemInserted and the scroll
     * target. Null messages are ignored.
     */
    public void appendData(LiveGiftMessage data) {
        if (data != null) {
            int position = mAdapter.getData().size();
            mAdapter.appendData(data);
            mAdapter.notifyItemInserted(position);
            recyclerView.smoothScrollToPosition(position);
        }
    }

    class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Backing list for the adapter. getItemCount and onBindViewHolder read it directly, so
         * every change must be followed by a matching notify call, as appendData in the outer view
         * does.
         */
        private final List<LiveGiftMessage> data = new ArrayList<>();

        void appendData(LiveGiftMessage message) {
            data.add(message);
        }

        List<LiveGiftMessage> getData() {
            return data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycle_item_live_statistic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            LiveGiftMessage message = data.get(position);
            // Skips binding for a null entry, which leaves a recycled row showing whatever it last
            // displayed.
            if (message == null) return;
            holder.bindData(message);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nickname;
        private TextView giftName;
        private TextView giftCount;

        ViewHolder(View itemView) {
            super(itemView);
            nickname = itemView.findViewById(R.id.user_nickname);
            giftName = itemView.findViewById(R.id.gift_name);
            giftCount = itemView.findViewById(R.id.gift_count);
        }

        void bindData(LiveGiftMessage message) {
            // Falls back to a fixed default name when the sender or its userInfo is missing. A
            // present userInfo with a null nickname is still passed through as is.
            String senderName = "触漫用户";
            if (message.sender != null && message.sender.userInfo != null) {
                senderName = message.sender.userInfo.nickname;
            }
            nickname.setText(senderName);
            giftName.setText(message.name);
            giftCount.setText(String.valueOf(message.count));
        }
    }

}
