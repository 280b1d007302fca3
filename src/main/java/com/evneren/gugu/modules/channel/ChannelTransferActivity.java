/*
 * Lists a channel's members so the channel can be transferred to one of them. onCreate reads the
 * channel id, wires the back button and a recycler view, then asks the member list API for a
 * refresh, whose callback puts two blank entries around the start of the list and then the fetched
 * members. Taps on a member and the transfer result both arrive as ChannelCreateEvent through
 * EventBus. The activity is registered only between onStart and onStop, so events posted while it
 * is stopped are not handled here. A confirmed choice sends the transfer request, and its result
 * decides whether the channel or the home screen opens.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.widget.ChannelMemberItem;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelTransferActivity extends BaseActivity {

    /**
     * Intent extra key for the channel id, read back in onCreate.
     */
    public static final String CHANNEL_ID = "channel_id";
    /**
     * Backs the adapter: index 0 is the header row and every later index is a member row.
     */
    private ArrayList<Object> mList;
    private RecyclerView mRecyclerView;

    private String mChannelId;

    /**
     * Registration follows the visible lifetime, pairing this register with the unregister in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static void open(Context context, String channelId) {
        Intent intent = new Intent(context, ChannelTransferActivity.class);
        intent.putExtra(CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mList = new ArrayList<>();
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);

        setContentView(R.layout.activity_channel_transfer_list);
        ((BackTitleBar)findViewById(R.id.title_bar)).setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(new ChannelTransferAdapter());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Redraws the still-empty list; rows arrive later through the refresh callback.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, ScreenUtil.dpToPx(1), R.color.color_f2f2f2));


        getMemberListByApi();
    }

    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        // A member row was tapped. The member is shown by nickname, or by a fixed official label
        // when its user id is empty, and a dialog asks the user to confirm.
        if(event.type.equals("on_click_member_item")) {
            final ChannelMember member = (ChannelMember)event.data;
            String nickName = TPUtil.isStrEmpty(member.getUser_id()) ? "触漫官方" : member.getNickname();

            HtmlStringBuilder stringBuilder = new HtmlStringBuilder()
                    .appendStr("确认转让频道给<br>")
                    .appendColorStr("#feb506", nickName)
                    .appendStr("吗？");

            CommonDialog.setView(this, stringBuilder, "确认", "取消", new CommonDialog.ICommonDialogCallback() {
                @Override
                public void onClickConfirm() {
                    // An empty user id is sent as "0", matching the official label shown in the
                    // dialog.
                    new ChannelCreateApi(null).transferChannelRequest(mChannelId, TPUtil.isStrEmpty(member.getUser_id()) ? "0" : member.getUser_id());
                }
            });
        }

        // The transfer result carries a string parsed as an int. A value above 0 opens the
        // channel's main screen, and any value of 0 or less opens the home screen.
        if(event.type.equals(ChannelCreateApi.TRANSFER_CHANNEL)) {
            int isMember = TypeParseUtil.parseInt((String)event.data);
            if(isMember > 0) {
                com.evneren.gugu.module.channel.home.ChannelMainActivity.open(this, mChannelId);
            } else {
                IntentUtil.startActivity(this, HomeActivity.class);
            }
        }
    }

    private void getMemberListByApi() {
        final SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>> callback =
            new SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>>() {
                @Override
                protected void onRefreshDataSuccess(List<ChannelMember> data) {
                    // The first blank entry fills position 0, which the adapter shows as the
                    // header and never binds. The second lands at position 1, ahead of the fetched
                    // members, and is bound like a member row; with three fetched members the list
                    // holds five items.
                    mList.add(0, new ChannelMember());
                    mList.add(new ChannelMember());

                    // A null or empty page leaves only the two blank entries.
                    if(data != null && data.size() > 0) {
                        mList.addAll(data);
                    }

                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                protected void onLoadMoreDataSuccess(List<ChannelMember> data) {
                }

                @Override
                protected void onNoMoreData() {
                }

                @Override
                public void onFail(Exception e, String message) {
                    super.onFail(e, message);
                }
            };
        // Starts a refresh for this channel; the load-more and no-more callbacks do nothing, so
        // only the refreshed data is shown.
        ChannelApi.getMemberList(this, mChannelId, 0, callback).refresh();
    }

    private class ChannelTransferAdapter extends RecyclerView.Adapter {
        /**
         * HEAD is used for position 0 only, and ITEM for every other position.
         */
        private static final int HEAD = 0;
        private static final int ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == HEAD ? new ChannelTransferHeadHolder(new TextView(parent.getContext())) :
                    new ChannelTransferItemHolder(new ChannelMemberItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header, whose text is fixed in its constructor, so only later
            // positions are bound.
            if(position > 0) {
                ((ChannelTransferItemHolder)holder).bind(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEAD : ITEM;
        }

        private class ChannelTransferHeadHolder extends RecyclerView.ViewHolder {
            ChannelTransferHeadHolder(View itemView) {
                super(itemView);

                // Full width and 40dp tall, with 12dp left padding and a fixed 12sp notice in grey
                // on white.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(40)));
                TextView textView = (TextView)itemView;
                textView.setPadding(ScreenUtil.dpToPx(12), 0, 0, 0);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_ffffff));
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setText("转让给【官方】后，所有小编会自动解散哦！");
            }
        }

        private class ChannelTransferItemHolder extends RecyclerView.ViewHolder {
            private ChannelMemberItem mItem;

            ChannelTransferItemHolder(View itemView) {
                super(itemView);
                mItem = (ChannelMemberItem)itemView;
            }

            /**
             * Passes the list entry unchanged to the row view.
             */
            public void bind(Object o) {
                mItem.setData(o);
            }
        }
    }
}
