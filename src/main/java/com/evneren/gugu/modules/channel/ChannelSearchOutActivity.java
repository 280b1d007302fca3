/*
 * Runs the channel search page for submitting one work, identified by the group id and production
 * type in the launching Intent. Each refresh first fetches the official channel and its quota,
 * puts that channel alone at the top of the list, then refreshes a paged channel list filtered by
 * the current keyword and appends its pages below. When a row's submit button posts a
 * ChannelCreateEvent for a channel with status 0, the work is posted to that channel and the row's
 * status is updated in place. The list, views, loading flags and list request are inherited from
 * ChannelSearchActivity and shared by every callback here.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.domain.Channel;
import com.evneren.gugu.modules.channel.domain.ChannelPostResult;
import com.evneren.gugu.modules.channel.domain.OfficialChannel;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.widget.ChannelSearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 *     desc   : 频道搜索页 外部投稿
 */
public class ChannelSearchOutActivity extends ChannelSearchActivity{
    /**
     * Read from the Intent in onRequest; they must be set before initListRequest, which copies
     * them into the list request's URL params once.
     */
    private String mGroupId;
    private int mProductionType; // 作品类型
    /**
     * Created on the first refresh and reused by later ones.
     */
    private ChannelCreateApi channelSubmitApi;
    /**
     * Holds the last official-channel reply and stays null until the first fetch succeeds;
     * onResult lowers its cur_chnl in place.
     */
    private OfficialChannel mData;

    /**
     * The extra keys "group_id" and "proc_type" must match the keys read in onRequest.
     */
    public static void open(Context context, String id, int proctype) {
        Intent intent = new Intent(context, ChannelSearchOutActivity.class);
        intent.putExtra("group_id", id);
        intent.putExtra("proc_type", proctype);
        context.startActivity(intent);
    }

    @Override
    public void onResult(ChannelCreateEvent event) {
        // Other event types are ignored, and a row whose channel status is not 0 posts nothing.
        if (event.type.equals(ChannelSearchItem.ON_CLICK_SEARCH_BTN)) {
            final Channel channel = (Channel) event.data;
            if (channel.status == 0) {
                ChannelApi.postWorksToChannel(mProductionType, mGroupId, channel.channel_id, new SingleTypeCallback<ChannelPostResult>(this) {
                    @Override
                    public void onSuccess(ChannelPostResult data) {
                        UmengTrackUtils.track("UM_20170622_07");
                        // Shows one less than the current cur_chnl. For example, cur_chnl 5 and
                        // max_chnl 10 show 4 of 10. mData keeps the lowered value, so each
                        // successful submission lowers the number again.
                        if (data.getStatus() == 2) { // 投稿成功刷新数量
                            int cur_num = mData.cur_chnl - 1;
                            mData.cur_chnl = cur_num;
                            mTvCount.setText(Html.fromHtml(ChannelSearchOutActivity.this.getString(R.string.search_channel_count, cur_num, mData.max_chnl)));
                        }
                        // Rows are matched by channel_id, so the update reaches the current list
                        // entry even if the list was rebuilt after the click. Only the first match
                        // changes: if the official channel also appears among the search results,
                        // only the copy at index 0 is updated and redrawn.
                        for (int i = 0; i < mList.size(); i++) {
                            Channel listChannel = (Channel) mList.get(i);
                            if (listChannel.channel_id.equals(channel.channel_id)) {
                                listChannel.status = data.getStatus();
                                rvContent.getAdapter().notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                    // A failed post leaves the row at status 0, so its submit button stays
                    // available.
                    @Override
                    public void onFail(String msg) {
                    }
                });
            }
        }
    }

    @Override
    protected void onRequest() {
        mGroupId = getIntent().getStringExtra("group_id");
        // A missing proc_type falls back to 0.
        mProductionType = getIntent().getIntExtra("proc_type", 0);
        // Built before the first refresh so norListRefresh finds a non-null request to refresh.
        initListRequest();
        norListRefresh();
        // The search button, swipe refresh and retry all call norListRefresh, so each reloads the
        // official channel and rebuilds the whole list, not only the paged part.
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 软键盘
                ChannelSearchOutActivity.this.closeKeyboard(v);
                norListRefresh();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                norListRefresh();
            }
        });
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                norListRefresh();
            }
        });
    }

    private void initListRequest() {
        // The null guard keeps one request and one callback for the life of the activity.
        if (channelListRequest == null) {
            channelListRequest = new PagingRequest(ChannelSearchOutActivity.this, "?m=Api&c=Manuscript&a=channel_list");
            SingleTypeRefreshAndLoadMoreCallback<List<Channel>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<Channel>>() {
                @Override
                protected void onRefreshDataSuccess(List<Channel> result) {
                    // Results are appended, not replaced; norListRefresh cleared the list just
                    // before, which keeps the official channel at index 0.
                    refreshLayout.setRefreshing(false);
                    mLoading = false;
                    mLoadingWidget.setVisibility(View.GONE);
                    if (result != null) {
                        mList.addAll(result);
                        rvContent.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                protected void onLoadMoreDataSuccess(List<Channel> result) {
                    mLoading = false;
                    if (result != null) {
                        mList.addAll(result);
                        rvContent.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                protected void onNoMoreData() {
                    mLoading = false;
                }

                @Override
                public void onFail(Exception e, String msg) {
                    super.onFail(e, msg);
                    refreshLayout.setRefreshing(false);
                    mLoading = false;
                    mLoadingWidget.setVisibility(View.VISIBLE);
                    mLoadingWidget.setComicLoading(1, 0, 0);
                }
            };

            // Parses the response's "list" field into List<Channel> and decides paging from the
            // size of each page.
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<Channel>>() {
                @Override
                public List<Channel> parseToTargetData(ApiResult apiResult) {
                    return apiResult.getSuccessList(new TypeToken<List<Channel>>() {
                    }.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<Channel> data) {
                    // A page of 30 channels sets mLoadMore to true and returns false. An empty or
                    // null page sets mLoadMore to false and reports no more data.
                    mLoadMore = data != null && data.size() > 0;
                    return data == null || data.size() == 0;
                }
            });
            // Page size and object params are fixed here; the keyword is added again on every
            // refresh.
            channelListRequest.setMethod(0)
                    .addUrlParams("page_size", String.valueOf(30))
                    .addUrlParams("obj_type", String.valueOf(mProductionType))
                    .addUrlParams("obj_id", mGroupId)
                    .setListener(callback);
        }
    }

    private void norListRefresh() {
        // Stays true across the whole chain until a list callback or an official-channel failure
        // clears it.
        mLoading = true;
        if (channelSubmitApi == null) {
            channelSubmitApi = new ChannelCreateApi(null);
        }
        channelSubmitApi.getOfficialChannel(mGroupId, mProductionType, new SingleTypeCallback<OfficialChannel>(null) {
            @Override
            public void onSuccess(OfficialChannel officialChannel) {
                mTvCount.setVisibility(View.VISIBLE);
                mData = officialChannel;
                mTvCount.setText(Html.fromHtml(ChannelSearchOutActivity.this.getString(R.string.search_channel_count, officialChannel.cur_chnl, officialChannel.max_chnl)));
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.clear();
                mList.add(officialChannel.official_channel);
                rvContent.getAdapter().notifyDataSetChanged();
                // The search list is requested only after the official fetch succeeds, so a failed
                // official fetch shows the retry widget, and retrying restarts the whole chain.
                if (channelListRequest != null) {
                    // The keyword is read from the search box when the official fetch succeeds,
                    // not when the refresh was triggered.
                    channelListRequest.addUrlParams("keyword", etSearch.getText().toString()).refresh();
                }
            }

            @Override
            public void onFail(String msg) {
                refreshLayout.setRefreshing(false);
                mLoading = false;
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }
}
