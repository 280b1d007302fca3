/*
 * Shows a paged list of reward log entries for one channel, whose ID arrives in the "extra_id"
 * intent extra. onCreate wires the swipe-to-refresh gesture and the adapter's load-more trigger to
 * refresh() and loadMore(), which both drive a single PagingRequest. Its callback parses the
 * "list" array from each ApiResult, then replaces or appends adapter rows and switches empty
 * states and load-more on or off. Pressing back returns RESULT_OK to the activity that opened this
 * screen with a request code.
 */
package com.evneren.gugu.modules.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.modules.channel.domain.ChannelReward;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * 频道收益明细 activity
 */
public class ChannelRewardDetailActivity extends BaseActivity {
    private SwipeRefreshLayout srlContent;
    private LoadMoreRecyclerAdapter adapter;
    private RecyclerView rvContent;
    private String channelID;
    private  PagingRequest rewardRequest;

    /**
     * Starts the screen for a result, so the caller gets requestCode back in onActivityResult
     * together with the RESULT_OK set in onBackPressed.
     */
    public static void open(Activity activity, int requestCode, String channelID) {
        final Intent intent = new Intent(activity, ChannelRewardDetailActivity.class);
        intent.putExtra("extra_id", channelID);
        IntentUtil.startActivityFroResultWithAnim(activity, intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_reward_detail);
        srlContent = findView(R.id.srl_content);
        rvContent = findView(R.id.rv_content);
        srlContent.setColorSchemeResources(R.color.color_fc6a70);
        // The listener is attached before rewardRequest exists, which is why refresh() checks for
        // null.
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(
                1,
                1, R.color.color_f2f2f2));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.addRegister(new AbsSingleRecyclerRegister<ChannelReward>(R.layout.item_channel_reward_detail) {
            @Override
            public Class<? extends ChannelReward> getDataClass() {
                return ChannelReward.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelReward> onCreateHolder(View root, int layout) {
                return new ChannelRewardHolder(root, layout);
            }
        });
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        rvContent.setAdapter(adapter);
        // Read before the request is built, because the ID becomes the channel_id URL parameter of
        // every page.
        channelID = getIntent().getStringExtra("extra_id");
        SingleTypeRefreshAndLoadMoreCallback<List<ChannelReward>> easySingleRequestCallback =
                new SingleTypeRefreshAndLoadMoreCallback<List<ChannelReward>>() {
                    @Override
                    protected void onRefreshDataSuccess(List<ChannelReward> result) {
                        // A refresh replaces the list, so old rows are cleared first and page one
                        // is not appended to them.
                        adapter.clearData();
                        if (result != null && result.size() > 0) {
                            adapter.addDataList(result);
                        }
                        // Decided on the adapter's count after adding. For example, 3 rows cancel
                        // the empty view and re-enable load-more after an earlier empty page; 0
                        // rows show empty-state code 2.
                        if (adapter.getSrcDataCount() > 0) {
                            adapter.cancelEmpty();
                            adapter.setLoadMoreEnable(true);
                        } else {
                            adapter.setEmpty(2, 0, 0);
                        }
                        srlContent.setRefreshing(false);
                    }

                    @Override
                    protected void onLoadMoreDataSuccess(List<ChannelReward> result) {
                        if (result != null && result.size() > 0) {
                            adapter.addDataList(result);
                        }
                        // Rows are appended, then the pending load-more is ended so the adapter
                        // can trigger the next page.
                        adapter.notifyDataSetChanged();
                        adapter.finishLoadMore();
                    }

                    @Override
                    protected void onNoMoreData() {
                        // Reached when isNoMoreData below returns true; load-more stays off until
                        // a refresh that returns rows turns it back on.
                        adapter.setLoadMoreEnable(false);
                    }

                    @Override
                    public void onFail(Exception e, String msg) {
                        CreateUtils.trace(this, msg);
                        srlContent.setRefreshing(false);
                        adapter.finishLoadMore();
                        // The error empty state (code 1) replaces the list only when nothing is
                        // shown, so rows already loaded survive a failed page.
                        if (adapter.getSrcDataCount() <= 0) {
                            adapter.setEmpty(1, 0, 0);
                        }
                    }
                };
        easySingleRequestCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelReward>>() {
            @Override
            public List<ChannelReward> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<ChannelReward>>() {
                }.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ChannelReward> data) {
                // Only a null or empty page ends paging. A short page, such as 7 of 20, still
                // counts as more, so one extra request runs before paging stops.
                return data == null || data.size() <= 0;
            }
        });
        // Built once with a fixed channel_id and 20 items per page; refresh and loadMore reuse it.
        rewardRequest = new PagingRequest(this,
                "?m=Api&c=Channel&a=get_reward_log_list").setMethod(0)
                .addUrlParams("channel_id", channelID)
                .setPageSize(20)
                .setListener(easySingleRequestCallback);
        refresh();
    }

    /**
     * Binds one ChannelReward to its four text views; the recommender is inserted into a formatted
     * string resource.
     */
    private class ChannelRewardHolder extends BaseRecyclerHolder<ChannelReward> {
        private TextView tvName;
        private TextView tvUser;
        private TextView tvTime;
        private TextView tvValue;

        public ChannelRewardHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            tvName = getView(R.id.tv_name);
            tvUser = getView(R.id.tv_user);
            tvTime = getView(R.id.tv_time);
            tvValue = getView(R.id.tv_reward_value);
        }

        @Override
        public void setData(ChannelReward data) {
            super.setData(data);
            tvName.setText(data.getContent());
            tvUser.setText(getString(R.string.channel_format_recommend_editor, data.getRecommender()));
            tvTime.setText(data.getCreate_time());
            tvValue.setText(data.getIncome());
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when the activity finishes.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    private  void refresh() {
        // Guards calls that come before onCreate has built the request and adapter.
        if (rewardRequest != null && adapter != null) {
            // The loading state (code 0) is shown only over an empty list, so a pull-to-refresh
            // keeps existing rows visible.
            if (adapter.getSrcDataCount() <= 0) {
                adapter.setEmpty(0, 0, 0);
            }
            rewardRequest.refresh();
        }
    }

    private void loadMore() {
        if (rewardRequest != null && adapter != null) {
            rewardRequest.loadMore();
        }
    }
}
