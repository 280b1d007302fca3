/*
 * Second step of channel creation: shows five on/off options in a vertical RecyclerView, each
 * backed by a ChannelCreateSettingVal built from the parallel name and description arrays. While
 * started, the fragment handles "click_create_on_off" and "click_create_column" events from the
 * default EventBus; onResult updates the matching row and refreshes just that item. When the
 * create button is tapped, each row's flag becomes a 1/0 permission or audit field of a
 * ChannelAddVal. Any column JSON captured earlier is added, and the result is posted as a
 * "click_create_channel" event.
 */
package com.evneren.gugu.modules.channel_create.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.channel.domain.ChannelAddVal;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_create.domain.ChannelCreateSettingVal;
import com.evneren.gugu.modules.channel_create.widget.ChannelCreateSettingItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelCreateSettingFragment extends BaseFragment {
    private RecyclerView recyclerView;

    /**
     * The arrays are parallel and their order is load-bearing. Indexes 0 to 4 map to allow_join,
     * allow_pos, need_audit, game_need_audit and drama_need_audit in the create click handler, and
     * onResult addresses indexes 2 to 4 by position.
     */
    private String[] strName = {"招募编辑", "接受投稿", "漫画投稿需要审核", "漫剧投稿需要审核", "对话剧投稿需要审核"};
    private String[] strDesc = {"招募小编和你一起经营频道吧！", "把好作品都收到碗里来！", "经受得住审核的作品才算好漫画哦！", "经受得住审核的作品才算好漫剧哦！", "经受得住审核的作品才算好对话剧哦！"};

    /**
     * Typed as Object, but every element added is a ChannelCreateSettingVal, and the casts in the
     * click handler and onResult rely on that.
     */
    private ArrayList<Object> mList;

    public ChannelCreateSettingFragment() {
        // Required empty public constructor
    }

    public static ChannelCreateSettingFragment newInstance() {
        return new ChannelCreateSettingFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private class ChannelCreateSettingAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelCreateSettingHolder(new ChannelCreateSettingItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChannelCreateSettingHolder) holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // mList is null until onCreateView runs, so an adapter queried before then reports no
            // rows.
            return mList == null ? 0 : mList.size();
        }

        private class ChannelCreateSettingHolder extends RecyclerView.ViewHolder {
            private ChannelCreateSettingItem mItem;

            ChannelCreateSettingHolder(View itemView) {
                super(itemView);
                // onCreateViewHolder always passes a ChannelCreateSettingItem, which this cast
                // relies on.
                mItem = (ChannelCreateSettingItem) itemView;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_create_setting, container, false);

        mList = new ArrayList<>();
        for (int i = 0; i < strName.length; i++) {
            ChannelCreateSettingVal channelCreateSettingVal = new ChannelCreateSettingVal();
            // id equals the row index, so the id match in onResult finds the same row that the
            // create handler reads by position.
            channelCreateSettingVal.id = i;
            channelCreateSettingVal.name = strName[i];
            channelCreateSettingVal.desc = strDesc[i];
            // Every option starts on, so with no toggles or column choices all five flags are sent
            // as 1.
            channelCreateSettingVal.flag = true;
            mList.add(channelCreateSettingVal);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new ChannelCreateSettingAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.getAdapter().notifyDataSetChanged();

        View btn_create = rootView.findViewById(R.id.btn_create);
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelAddVal channelAddVal = new ChannelAddVal();
                for (int i = 0; i < mList.size(); i++) {
                    ChannelCreateSettingVal data = (ChannelCreateSettingVal) mList.get(i);
                    // The field mapping depends only on list order. For example, row 1 with flag
                    // false yields allow_pos = 0.
                    if (i == 0) {
                        channelAddVal.allow_join = data.flag ? 1 : 0;
                    }
                    if (i == 1) {
                        channelAddVal.allow_pos = data.flag ? 1 : 0;
                    }
                    if (i == 2) {
                        channelAddVal.need_audit = data.flag ? 1 : 0;
                    }
                    if (i == 3) {
                        channelAddVal.game_need_audit = data.flag ? 1 : 0;
                    }
                    if (i == 4) {
                        channelAddVal.drama_need_audit = data.flag ? 1 : 0;
                    }
                }
                // Each of these stays null unless a "click_create_column" event of the matching
                // type arrived earlier.
                channelAddVal.column_info = mColumnInfo;
                channelAddVal.drama_column_info = mDramaColumnInfo;
                channelAddVal.game_column_info = mGameColumnInfo;

                ChannelCreateEvent channelCreateEvent = new ChannelCreateEvent();
                channelCreateEvent.type = "click_create_channel";
                channelCreateEvent.data = channelAddVal;

                EventBus.getDefault().post(channelCreateEvent);
            }
        });

        return rootView;
    }

    @Subscribe
    public void onResult(ChannelCreateEvent channelCreateEvent) {
        // The two type checks are independent. This fragment's own "click_create_channel" posts
        // also arrive here and match neither check.
        if (channelCreateEvent.type.equals("click_create_on_off")) {
            ChannelCreateSettingVal data = (ChannelCreateSettingVal) channelCreateEvent.data;
            for (int i = 0; i < mList.size(); i++) {
                ChannelCreateSettingVal channelCreateSettingVal = (ChannelCreateSettingVal) mList.get(i);
                // Matches by id rather than position; since ids equal indexes, at most one row
                // changes.
                if (channelCreateSettingVal.id == data.id) {
                    channelCreateSettingVal.flag = data.flag;
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
        if (channelCreateEvent.type.equals("click_create_column")) {
            ChannelCreateColumnVal data = (ChannelCreateColumnVal) channelCreateEvent.data;
            int position;
            // Column type picks both the JSON field and the audit row to switch off: type 1 goes
            // to row 2 and mColumnInfo, type 3 to row 3 and mGameColumnInfo, and any other type to
            // row 4 and mDramaColumnInfo.
            if (data.type == 1) {
                position = 2;
                mColumnInfo = JSONHelper.toJson(data);
            } else if (data.type == 3) {
                position = 3;
                mGameColumnInfo = JSONHelper.toJson(data);
            } else {
                position = 4;
                mDramaColumnInfo = JSONHelper.toJson(data);
            }
            ChannelCreateSettingVal channelCreateSettingVal = (ChannelCreateSettingVal) mList.get(position);
            // Choosing a column clears that row's audit flag, so the create click sends the
            // matching audit field as 0 unless a later toggle turns it back on.
            channelCreateSettingVal.flag = false;
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * JSON snapshots of the chosen columns, written in onResult and copied into ChannelAddVal on
     * create. A later choice of the same type replaces the earlier one.
     */
    private String mColumnInfo;
    private String mDramaColumnInfo;
    private String mGameColumnInfo;
}
