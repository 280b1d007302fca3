/*
 * Shows a channel's member list page by page, optionally topped by a join prompt. onRequest
 * creates one PagingRequest whose callback rebuilds mList on refresh and appends to it on
 * load-more; onReload starts a refresh and the endless scroll listener starts a load-more.
 * mLoading lets only one request run at a time, and mLoadMore stops paging once a page comes back
 * empty or the server reports no more data. Whether row 0 is the header is held in mCanApply,
 * which the refresh callback takes from mPendingCanApply at the same moment it rebuilds the list.
 * ChannelCreateEvent messages open a member's profile or mark the header as applied.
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

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.widget.ChannelMemberItem;
import com.evneren.gugu.modules.channel_read.domain.ChannelOutInfo;
import com.evneren.gugu.modules.channel_read.domain.ChannelReadTopTipsVal;
import com.evneren.gugu.modules.channel_read.widget.ChannelReadTopTips;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelReadMemberFragment extends BaseFragment {
    public static final String CHANNEL_OUT_OBJ = "channel_out_obj";
    private LinearLayoutManager mLinearLayoutManager;
    private PagingRequest mApi;
    private String mChannelId;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * Header row first when mCanApply is true, then ChannelMember rows; it stays null until the
     * first refresh, and getItemCount reports that as zero rows.
     */
    private ArrayList<Object> mList;
    private Object mData;
    private ChannelOutInfo mChannelOutInfo;
    /**
     * True while the last page had rows; an empty page or onNoMoreData sets it false.
     */
    private boolean mLoadMore;
    /**
     * Set when a refresh or load-more is sent and cleared by every callback, including onFail.
     */
    private boolean mLoading;
    /**
     * True exactly when mList.get(0) is the header; getItemViewType and the apply handler depend
     * on that.
     */
    private boolean mCanApply;
    /**
     * Header decision made in onReload and applied only when the refreshed list is built.
     */
    private boolean mPendingCanApply;

    public ChannelReadMemberFragment() {
    }


    public static ChannelReadMemberFragment newInstance(String mChannelId, ChannelOutInfo mChannelOutInfo) {
        ChannelReadMemberFragment channelMemberFragment = new ChannelReadMemberFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("channel_id", mChannelId);
        // ChannelOutInfo is Serializable, which is what allows it into the Bundle.
        mBundle.putSerializable(CHANNEL_OUT_OBJ, mChannelOutInfo);
        channelMemberFragment.setArguments(mBundle);
        return channelMemberFragment;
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

    @Override
    protected void fetchData() {
        super.fetchData();
        // onRequest must run first: onReload refreshes only when mApi already exists, so swapping
        // the two calls would skip the first load.
        onRequest();
        onReload(mChannelOutInfo);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_read_column, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChannelId = getArguments().getString("channel_id");
        // Must be non-null, since allow_apply is read from it just below.
        mChannelOutInfo = (ChannelOutInfo) getArguments().getSerializable(CHANNEL_OUT_OBJ);

        UserProfile userProfile = Settings.getUserProfile();
        // For example, a registered user whose profile has hasChannel 0, viewing a channel with
        // allow_apply 1, gets true; any other case gives false. mList is still null here, so no
        // rows exist yet.
        mCanApply = Settings.isRegistered() && userProfile != null && userProfile.hasChannel == 0 && mChannelOutInfo.allow_apply != 0;

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);

        mRecyclerView.setAdapter(new ChannelReadMemberAdapter());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                ScreenUtil.dpToPx(1f),
                R.color.color_f2f2f2
        ));
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.addOnScrollListener(
                new EndLessOnScrollListener(mLinearLayoutManager) {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // While a request is in flight, scroll events are dropped altogether;
                        // otherwise the base listener runs and is then told it is loading whenever
                        // no further page is expected.
                        if (!mLoading) {
                            super.onScrolled(recyclerView, dx, dy);
                            setLoading(!mLoadMore);
                        }
                    }

                    @Override
                    public void onLoadMore(int currentPage) {
                        if (mLoadMore && !mLoading) {
                            // The flag is set before loadMore so later onLoadMore calls during the
                            // same scroll do not send a second request.
                            mLoading = true;
                            mApi.loadMore();
                        }
                    }
                }
        );
        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        mLoadingWidget.setComicLoading(0,0,0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry reuses the stored channel info, so it behaves like a plain refresh.
                onReload(mChannelOutInfo);
            }
        });

    }

    /**
     * A null argument keeps the previous info; a non-null one replaces it and supplies the channel
     * id. Nothing is sent while a request runs or before onRequest has created mApi.
     */
    public void onReload(ChannelOutInfo mChannelOutInfo) {
        if (mChannelOutInfo != null) {
            this.mChannelOutInfo = mChannelOutInfo;
            this.mChannelId = mChannelOutInfo.channel_id;
        }

        if (!mLoading && mApi != null) {
            UserProfile userProfile = Settings.getUserProfile();
            // The header decision is computed before refresh and applied with the rebuilt list, so
            // the list and getItemViewType agree on the header.
            mPendingCanApply = Settings.isRegistered() && userProfile != null && userProfile.hasChannel == 0 && this.mChannelOutInfo.allow_apply != 0;

            mApi.refresh();
            mLoading = true;
        }
    }

    private void onRequest() {
        // The paging request is built once and reused by every refresh and load-more.
        if (mApi == null) {
            mApi = ChannelApi.getMemberList(null, mChannelId, 0, new SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>>() {
                @Override
                protected void onRefreshDataSuccess(List<ChannelMember> data) {
                    // Refresh rebuilds from scratch: clear the list, apply the pending header
                    // decision, put the header at index 0 when allowed, then append the members.
                    mLoading = false;
                    mData = data;
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    mList.clear();
                    mCanApply = mPendingCanApply;

                    if (mCanApply) {
                        ChannelReadTopTipsVal mChannelTopTipsVal = new ChannelReadTopTipsVal();

                        mChannelTopTipsVal.id = 2;
                        mChannelTopTipsVal.desc = "加入我们，一起发现好作品！";
                        // type holds the channel's allow_apply as text until a successful apply
                        // overwrites it with "2".
                        mChannelTopTipsVal.type = String.valueOf(mChannelOutInfo.allow_apply);
                        mList.add(mChannelTopTipsVal);
                    }
                    CommitData();

                    // The check uses the member page, not mList, so a header with zero members
                    // still shows the empty widget.
                    if(data.size()>0){
                        mLoadingWidget.setVisibility(View.GONE);
                    }else{
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(2,0,0);
                    }
                }

                @Override
                protected void onLoadMoreDataSuccess(List<ChannelMember> data) {
                    // Load-more appends after the existing rows; the header and mCanApply stay as
                    // they are.
                    mLoading = false;
                    mData = data;
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    CommitData();
                }

                @Override
                protected void onNoMoreData() {
                    mLoading = false;
                    // Clearing mLoadMore keeps onLoadMore from asking again until a refresh brings
                    // a non-empty page.
                    mLoadMore = false;
                }

                @Override
                public void onFail(Exception e, String errorMsg) {
                    // A failed refresh or load-more frees the flag, so a retry can send again.
                    mLoading = false;
                }
            });
        }
    }


    @Nullable
    @Override
    public String getPageName() {
        return "pdybj";
    }


    @Subscribe
    public void onResult(ChannelCreateEvent channelCreateEvent) {
        // Two event types are handled; any other ChannelCreateEvent is ignored.
        if (channelCreateEvent.type.equals("on_click_member_item")) {
            // For this type, data is the clicked ChannelMember, whose user id opens the profile
            // screen.
            ChannelMember item = (ChannelMember) channelCreateEvent.data;
            AnotherNewActivity.open(getContext(),item.getUser_id());
        }
        if (channelCreateEvent.type.equals("add_member_apply")) {
            if (channelCreateEvent.action) {
                // mCanApply guarantees that index 0 is the header, so the cast holds; only that
                // row is redrawn.
                if (mCanApply) {
                    ChannelReadTopTipsVal mChannelTopTipsVal = (ChannelReadTopTipsVal) mList.get(0);
                    mChannelTopTipsVal.type = "2";
                    mRecyclerView.getAdapter().notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Appends the page in mData to mList, which the callers have already created. mLoadMore
     * follows the page size: a page of 20 rows leaves it true, and an empty page sets it false.
     */
    private void CommitData() {
        ArrayList data = (ArrayList) mData;

        mLoadMore = data.size() > 0;
        mList.addAll(data);
        mRecyclerView.getAdapter().notifyDataSetChanged();

    }

    private class ChannelReadMemberAdapter extends RecyclerView.Adapter {
        private int HEAD = 0;
        private int ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            // With mCanApply true, position 0 is HEAD and positions 1 to n are ITEM; with it
            // false, every position is ITEM.
            return position == 0 && mCanApply ? HEAD : ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEAD) {
                // Both row views are built in code rather than inflated from a layout.
                return new ChannelReadTopHolder(new ChannelReadTopTips(parent.getContext()));
            } else {
                return new ChannelReadMemberHolder(new ChannelMemberItem(parent.getContext()));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == HEAD) {
                ChannelReadTopHolder topHolder = (ChannelReadTopHolder) holder;
                topHolder.bind(mList.get(position));
            } else {
                ChannelReadMemberHolder channelMemberHolder = (ChannelReadMemberHolder) holder;
                channelMemberHolder.bind(mList.get(position));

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

            public void bind(Object item) {
                mItem.setData(item);
            }
        }

        private class ChannelReadMemberHolder extends RecyclerView.ViewHolder {
            private ChannelMemberItem mItem;

            ChannelReadMemberHolder(View view) {
                super(view);
                mItem = (ChannelMemberItem) view;
            }

            public void bind(Object item) {
                // Every member row also gets the channel's is_official value.
                mItem.setData(item,mChannelOutInfo.is_official);
            }
        }
    }

}
