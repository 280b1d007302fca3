/*
 * Lists a channel's columns for a reader outside the channel. fetchData and both retry hooks call
 * refreshData, which sends the column-list request. The reply comes back as a ChannelReadEvent on
 * the EventBus, so it is only seen between onStart and onStop. onResult keeps replies of the
 * column-list type, stores the payload and lets CommitData replace the adapter rows and decide
 * whether the loading widget shows the empty picture. A failed reply switches the adapter to its
 * empty state instead.
 */
package com.evneren.gugu.modules.channel_read.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShowBean;
import com.evneren.gugu.modules.channel.widget.ChannelHomeShowViewHolder;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelReadColumnFragment extends BaseFragment {

    private EmptyRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private ChannelReadApi mChannelReadApi;
    private ComicLoadingWidget mLoadingWidget;
    private String mChannelId;
    /**
     * Last successful payload, kept as Object and cast to ChannelColumnShowBean in CommitData.
     */
    private Object mData;

    public ChannelReadColumnFragment() {
    }

    /**
     * The id is stored under "channel_id" in the arguments, which onViewCreated reads back.
     */
    public static ChannelReadColumnFragment newInstance(String mChannelId) {
        ChannelReadColumnFragment channelColumnFragment = new ChannelReadColumnFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("channel_id", mChannelId);
        channelColumnFragment.setArguments(mBundle);
        return channelColumnFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop; a reply that arrives while stopped is
        // lost and the list keeps its old rows.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // mChannelId is set in onViewCreated; until then it is null.
        refreshData(mChannelId);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_read_column, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must come from newInstance; without them getArguments() returns null and this
        // line throws.
        mChannelId = getArguments().getString("channel_id");
        recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        recyclerView.setHasFixedSize(true);
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsRecyclerRegister<ChannelColumnShow>(R.layout.item_channel_home_show_show) {
            @Override
            public Class<? extends ChannelColumnShow> getDataClass() {
                return ChannelColumnShow.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelColumnShow> onCreateHolder(View itemView, int viewType) {
                return new ChannelHomeShowViewHolder(itemView, viewType);
            }

            @Override
            public void bindData(BaseRecyclerHolder<ChannelColumnShow> holder, ChannelColumnShow data) {
                // Each bind marks the item as an outside view and stamps the channel id on the
                // model object itself before the holder renders it.
                data.setOut(true);
                data.setChannelId(mChannelId);
                holder.setData(data);
            }

            @Override
            public int getLayoutRes(ChannelColumnShow data) {
                return R.layout.item_channel_home_show_show;
            }
        });
        // Both the adapter's empty view and the loading widget retry with the same request.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                refreshData(mChannelId);
            }
        });
                recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves 10dp, converted to pixels, below every row.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(10f));
            }
        });
        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0,0,0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                refreshData(mChannelId);
            }
        });

    }


    /**
     * The API is created lazily with no activity, and the id is saved so later retries reuse it.
     * The method returns at once; the rows change only when onResult receives the reply.
     */
    public void refreshData(String mChannelId) {
        if (mChannelReadApi == null) {
            mChannelReadApi = new ChannelReadApi(null);
        }
        this.mChannelId = mChannelId;
        mChannelReadApi.getOutColumnShowListRequest(this.mChannelId);
    }

    @Nullable
    @Override
    public String getPageName() {
        return "pdyjxtj";    }

    @Subscribe
    public void onResult(ChannelReadEvent channelReadEvent) {
        // Every registered instance receives every ChannelReadEvent, so only replies of the
        // column-list type are handled here, whichever channel asked for them.
        if (channelReadEvent.type.equals(ChannelReadApi.GET_OUT_COLUMN_SHOW_LIST)) {
            if (channelReadEvent.action) {
                mData = channelReadEvent.data;
                // A success with null data leaves the current rows untouched.
                if (mData != null) {
                    CommitData();
                }
            } else {
                // Failure shows the adapter's empty state but leaves the loading widget as it is.
                adapter.setEmpty(1,0,0);
            }
        }

    }

    /**
     * Replaces rather than appends: the empty state is cleared, old rows are removed, the new list
     * is added and the whole list is redrawn. With three columns the loading widget is hidden;
     * with none it stays visible and shows the empty picture.
     */
    private void CommitData() {
        ChannelColumnShowBean data = (ChannelColumnShowBean) mData;

        adapter.cancelEmpty();
        adapter.clearData();
        adapter.addDataList(data.getColumn_list());
        adapter.notifyDataSetChanged();
        if(data.getColumn_list().size()>0){
            mLoadingWidget.setVisibility(View.GONE);
        }else{
            mLoadingWidget.setVisibility(View.VISIBLE);
            mLoadingWidget.setComicLoading(3,R.drawable.empty_jxtj,0);
        }

    }
}
