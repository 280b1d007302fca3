/*
 * Shows a paged list of a channel's new content, fetched through ChannelReadApi, with the answers
 * arriving over EventBus as ChannelReadEvent. onRequest sends a page request for mChannelId
 * starting after the cursor mLastId. onResult takes the answer and CommitData writes it into
 * mList, which the inner adapter renders. An empty cursor means a first page: the list is rebuilt,
 * with an optional header row. mLoading and mStaleResults work together so that only the answer to
 * the latest request is applied. Item clicks also arrive as events and open a detail screen chosen
 * by obj_type.
 */
package com.evneren.gugu.modules.channel_read.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.domain.ChannelNewContent;
import com.evneren.gugu.modules.channel_read.domain.ChannelOutInfo;
import com.evneren.gugu.modules.channel_read.domain.ChannelReadTopTipsVal;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.gugu.modules.channel_read.widget.ChannelReadNewListItem;
import com.evneren.gugu.modules.channel_read.widget.ChannelReadTopTips;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelReadNewListFragment extends BaseFragment {
    private String mChannelId;
    /**
     * Paging cursor: the obj_format_id of the last item received. An empty string marks the next
     * result as a first page, so CommitData clears the list and rebuilds the header.
     */
    private String mLastId;
    /**
     * True from onRequest until onResult accepts an answer. It gates fetchData, onLoadMore,
     * onScrolled and the resend in onStart.
     */
    private boolean mLoading;
    /**
     * Number of GET_NEW_CONTENT_LIST results still due from requests sent before the last reload.
     * These are skipped.
     */
    private int mStaleResults;
    private ChannelReadApi mChannelReadApi;
    /**
     * Payload of the last accepted result, cast to ArrayList<ChannelNewContent> in CommitData.
     */
    private Object mData;
    /**
     * Mixed rows: an optional ChannelReadTopTipsVal at index 0, followed by ChannelNewContent
     * items.
     */
    private ArrayList<Object> mList;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private int mPageSize = 30;
    /**
     * True when the last page had items; an empty page stops onLoadMore from requesting more.
     */
    private boolean mLoadMore;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * Layout params of the loading widget; CommitData changes its top margin for the empty state.
     */
    private FrameLayout.LayoutParams mParams;
    @Nullable private ChannelOutInfo mChannelOutInfo;
    public static final String CHANNEL_OUT_OBJ = "channel_out_obj";

    /**
     * The channel id and info travel in the arguments Bundle and are read back in onViewCreated.
     */
    public static ChannelReadNewListFragment newInstance(String channelId, ChannelOutInfo channelOutInfo) {
        ChannelReadNewListFragment channelReadNewListFragment = new ChannelReadNewListFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        args.putSerializable(CHANNEL_OUT_OBJ, channelOutInfo);
        channelReadNewListFragment.setArguments(args);
        return channelReadNewListFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results are received only between onStart and onStop. Events posted while the fragment
        // is stopped are not delivered to it, so a request still pending is sent again.
        EventBus.getDefault().register(this);
        if (mLoading) {
            mStaleResults = 0;
            onRequest();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Skips the request while one is pending, so a fetch does not send a duplicate.
        if (!mLoading) {
            onRequest();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_read_column, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the channel id is empty and the info is null, so no header row is
        // added.
        mChannelId = (getArguments() != null ? getArguments().getString("channel_id") : "");
        mChannelOutInfo = (getArguments() != null ? (ChannelOutInfo) getArguments().getSerializable(CHANNEL_OUT_OBJ) : null);
        // Resets the cursor so that the first result is treated as a first page.
        mLastId = "";
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setAdapter(new ChannelReadNewListAdapter());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL,
                ScreenUtil.dpToPx(1), R.color.color_f2f2f2));
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Loads the next page only when the previous page had items and no request is
                // pending.
                if(mLoadMore && !mLoading) {
                    onRequest();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The base listener's scroll handling runs only while idle. Its loading flag is
                // then set from mLoadMore.
                if (!mLoading) {
                    super.onScrolled(recyclerView, dx, dy);
                    setLoading(!mLoadMore);
                }
            }
        });
        mLoadingWidget = view.findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mParams = (FrameLayout.LayoutParams) mLoadingWidget.getLayoutParams();
    }

    /**
     * Marks the request pending before sending it. The answer comes back asynchronously to
     * onResult. The API object is created on first use and reused afterwards.
     */
    private void onRequest() {
        mLoading = true;
        if(mChannelReadApi == null) {
            mChannelReadApi = new ChannelReadApi(null);
        }
        mChannelReadApi.getNewContentListRequest(mChannelId, mLastId, mPageSize);
    }

    /**
     * Restarts from the first page, switching channel when new info is given. If a request is in
     * flight, its answer is counted as stale. Example: a load is pending, so mStaleResults becomes
     * 1 and a new request is sent. The first answer decrements the count to 0 and is dropped; the
     * second is applied.
     */
    public void onReload(ChannelOutInfo channelOutInfo) {
        mLastId = "";
        if(channelOutInfo != null) {
            mChannelOutInfo = channelOutInfo;
            mChannelId = mChannelOutInfo.channel_id;
        }
        if (mLoading) {
            mStaleResults++;
        }
        onRequest();
    }

    @Subscribe
    public void onResult(ChannelReadEvent event) {
        // Page answers; stale or duplicate answers are dropped before mLoading is cleared.
        if(event.type.equals(ChannelReadApi.GET_NEW_CONTENT_LIST)) {
            if (mStaleResults > 0) {
                mStaleResults--;
                return;
            }
            // With no request pending, this is a second answer to a request sent again in onStart.
            if (!mLoading) {
                return;
            }
            mLoading = false;
            // A failed answer only clears mLoading, leaving the list, cursor and mLoadMore
            // unchanged.
            if(event.action) {
                mData = event.data;
                if(mData!= null) {
                    CommitData();
                }

            }
        }
        // Row clicks posted by ChannelReadNewListItem. obj_type 1, 2 and 3 open different screens;
        // any other value does nothing.
        if(event.type.equals(ChannelReadNewListItem.ON_CLICK_CHANNEL_READ_NEW_LIST_ITEM)) {
            AnalyticsUtil.trackEvent("ryy39");
            ChannelNewContent channelNewContent = (ChannelNewContent) event.data;
            // Type 1 calls without a context check, while types 2 and 3 require a non-null
            // context.
            if(channelNewContent.obj_type == 1) {
                ComicSerialsActivity.read(getContext(), channelNewContent.obj_id);
            } else if(channelNewContent.obj_type == 2) {
                if(getContext() != null) {
                    DramaSerialsActivity.openDetail(new ContextProxy(getContext()), channelNewContent.obj_id);
                }

            } else if(channelNewContent.obj_type == 3) {
                if(getContext() != null) {
                    MoviePresenter.readMovieSerials(new ContextProxy(getContext()), channelNewContent.obj_id);
                }
            }

        }
    }

    /**
     * Appends one page to mList. On a first page (empty cursor) it first clears the list, adds the
     * header and shows or hides the empty state.
     */
    private void CommitData() {
        ArrayList<ChannelNewContent> channelNewContentList = (ArrayList<ChannelNewContent>) mData;
        if(mList == null) {
            mList = new ArrayList<>();
        }
        if(TPUtil.isStrEmpty(mLastId)) {
            mList.clear();
            //top
            if(mChannelOutInfo != null && mChannelOutInfo.allow_pos == 1) {
                ChannelReadTopTipsVal channelReadTopTipsVal = new ChannelReadTopTipsVal();
                channelReadTopTipsVal.id = 1;
                channelReadTopTipsVal.desc = (TPUtil.isStrEmpty(mChannelOutInfo.manu_desc) ? "如果你有好作品，请向我们投稿吧！" : mChannelOutInfo.manu_desc);
                if(mChannelOutInfo.is_official == 1) {
                    channelReadTopTipsVal.desc = "如果你有好作品，投稿加入我们吧！";
                }
                // This text becomes the button label, because ChannelReadTopTips uses type as the
                // label for id 1.
                channelReadTopTipsVal.type = "投稿";
                mList.add(channelReadTopTipsVal);
            }
            // On an empty first page the empty-state widget is shown, 45dp below the top;
            // otherwise it is hidden.
            if (channelNewContentList.size() > 0) {
                mLoadingWidget.setVisibility(View.GONE);
            } else {
                mParams.topMargin = ScreenUtil.dpToPx(45);
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(3, R.drawable.empty_zxsl, 0);
            }
        }
        // Example: a page of 30 items sets mLoadMore to true and moves the cursor to the 30th
        // item's obj_format_id. An empty page sets it to false and leaves the cursor where it was.
        mLoadMore = (channelNewContentList.size() > 0);
        if(mLoadMore) {
            mLastId = channelNewContentList.get(channelNewContentList.size() - 1).obj_format_id;
        }
        mList.addAll(channelNewContentList);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Renders mList with two view types: the header row and the content row.
     */
    private class ChannelReadNewListAdapter extends RecyclerView.Adapter {
        private int HEAD = 0;
        private int ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header only when CommitData put a ChannelReadTopTipsVal at index 0.
            return (position == 0
                    && mList != null
                    && mList.get(0) instanceof ChannelReadTopTipsVal) ? HEAD : ITEM;
        }

        @android.support.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@android.support.annotation.NonNull ViewGroup parent, int viewType) {
            if(viewType == HEAD) {
                return new ChannelReadTopHolder(new ChannelReadTopTips(parent.getContext()));
            } else {
                return new ChannelReadNewListHolder(new ChannelReadNewListItem(parent.getContext()));
            }
        }

        @Override
        public void onBindViewHolder(@android.support.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            // Uses the same type test as onCreateViewHolder, so each cast matches the holder that
            // was created.
            if(getItemViewType(position) == HEAD) {
                ((ChannelReadTopHolder)holder).bind(mList.get(position));
            } else {
                ((ChannelReadNewListHolder)holder).bind(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        private class ChannelReadTopHolder extends RecyclerView.ViewHolder {
            private ChannelReadTopTips mItem;

            ChannelReadTopHolder(View view) {
                super(view);
                mItem = (ChannelReadTopTips) view;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }
        }

        private class ChannelReadNewListHolder extends RecyclerView.ViewHolder {
            private ChannelReadNewListItem mItem;

            ChannelReadNewListHolder(View view) {
                super(view);
                mItem = (ChannelReadNewListItem) view;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "pdyzxsl";
    }
}
