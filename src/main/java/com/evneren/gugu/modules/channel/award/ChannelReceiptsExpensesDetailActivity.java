/*
 * Shows one channel's paged income or expense records in a pull-to-refresh list, with two tabs to
 * switch between them. onCreate reads the channel id and side from the intent, wires the refresh
 * gesture, adapter, load-more listener and tab clicks, then calls switchType for the first load.
 * switchType cancels any running request, builds a new PagingRequest for the chosen endpoint with
 * a callback from createCallback, clears the rows and calls refresh. That callback fills or
 * appends rows, turns load-more on or off and picks the empty state. RecordHolder reads the shared
 * businessType field when it binds a row.
 */
package com.evneren.gugu.modules.channel.award;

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
import com.evneren.gugu.common.model.channel.BusinessType;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelReward;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

/**
 * 频道收支明细: the channel's income or expense records, switched by the two tabs on top. The
 * screen opens on the side passed as "extra_type", income when none is given.
 */
public class ChannelReceiptsExpensesDetailActivity extends BaseActivity {
    /**
     * Intent extra keys: open writes them and onCreate reads them back, so both sides must use the
     * same keys.
     */
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_TYPE = "extra_type";

    private SwipeRefreshLayout srlContent;
    private LoadMoreRecyclerAdapter adapter;
    private TextView tvReceipts;
    private TextView tvExpenses;
    /**
     * Sent as the "channel_id" URL parameter on every request that switchType builds.
     */
    private String channelId;
    /**
     * The selected tab. RecordHolder reads it at bind time, so rows bound after a switch use the
     * new side's sign.
     */
    private BusinessType businessType;
    /**
     * Paging request for the current side. It is null only until the first switchType, which is
     * why refresh and load-more check it first.
     */
    private PagingRequest request;

    public static void open(Activity activity, String channelId) {
        open(activity, channelId, BusinessType.Receipts);
    }

    public static void open(Activity activity, String channelId, BusinessType type) {
        Intent intent = new Intent(activity, ChannelReceiptsExpensesDetailActivity.class);
        intent.putExtra(EXTRA_ID, channelId);
        // The type goes in as a Serializable extra, which matches the getSerializableExtra cast in
        // onCreate.
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_receipts_expenses_detail);
        channelId = getIntent().getStringExtra(EXTRA_ID);
        businessType = (BusinessType) getIntent().getSerializableExtra(EXTRA_TYPE);
        // If the intent carries no type, or a null one, the screen falls back to Receipts.
        if (businessType == null) {
            businessType = BusinessType.Receipts;
        }
        tvReceipts = findView(R.id.tv_receipts);
        tvExpenses = findView(R.id.tv_expenses);
        srlContent = findView(R.id.srl_content);
        RecyclerView rvContent = findView(R.id.rv_content);
        srlContent.setColorSchemeResources(R.color.color_fc6a70);
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.addRegister(new AbsSingleRecyclerRegister<ChannelReward>(R.layout.item_channel_reward_detail) {
            @Override
            public Class<? extends ChannelReward> getDataClass() {
                return ChannelReward.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelReward> onCreateHolder(View root, int layout) {
                return new RecordHolder(root, layout);
            }
        });
        // Load-more pages go through whichever request the last tab switch created.
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (request != null) {
                    request.loadMore();
                }
            }
        });
        rvContent.setAdapter(adapter);
        tvReceipts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(BusinessType.Receipts);
            }
        });
        tvExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(BusinessType.Expenses);
            }
        });
        // The first load goes through the same path as a tab tap, so the tab highlight and the
        // request are set in one place.
        switchType(businessType);
    }

    /**
     * Each side has its own request; switching drops the rows of the other side and loads page 1.
     */
    private void switchType(BusinessType type) {
        businessType = type;
        tvReceipts.setSelected(type == BusinessType.Receipts);
        tvExpenses.setSelected(type == BusinessType.Expenses);
        if (request != null) {
            // The old request's callback writes to the same adapter, so it is cancelled before a
            // new request takes its place.
            request.cancel();
        }
        // Receipts uses the reward-list endpoint and any other side uses the payment-list
        // endpoint. Pages hold 20 rows.
        request = new PagingRequest(this, type == BusinessType.Receipts
                ? ChannelApi.API_CHANNEL_REWARD_LIST : ChannelApi.API_CHANNEL_PAYMENT_LIST)
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .setPageSize(20)
                .setListener(createCallback());
        // The rows are cleared before refresh, so refresh sees a count of 0 and shows the
        // setEmpty(0, 0, 0) state instead of the other side's rows.
        adapter.clearData();
        adapter.notifyDataSetChanged();
        refresh();
    }

    /**
     * Builds a new callback for each request. Its rule parses the "list" field of every response
     * into ChannelReward items.
     */
    private SingleTypeRefreshAndLoadMoreCallback<List<ChannelReward>> createCallback() {
        SingleTypeRefreshAndLoadMoreCallback<List<ChannelReward>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelReward>>() {
            @Override
            protected void onRefreshDataSuccess(List<ChannelReward> result) {
                // A refresh replaces every row. If rows came back, the empty state is hidden and
                // load-more is enabled; if not, setEmpty(2, 0, 0) is shown.
                adapter.clearData();
                if (result != null && result.size() > 0) {
                    adapter.addDataList(result);
                }
                if (adapter.getSrcDataCount() > 0) {
                    adapter.cancelEmpty();
                    // Load-more is enabled again here because onNoMoreData may have switched it
                    // off during an earlier side or refresh.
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
                // Appended pages redraw the whole list, and finishLoadMore ends the pending load
                // so the next scroll can ask for another page.
                adapter.notifyDataSetChanged();
                adapter.finishLoadMore();
            }

            @Override
            protected void onNoMoreData() {
                // Only a later refresh that returns rows turns load-more back on.
                adapter.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                CreateUtils.trace(this, msg);
                srlContent.setRefreshing(false);
                adapter.finishLoadMore();
                // Rows already shown stay; the failure state shows only on an empty list.
                if (adapter.getSrcDataCount() <= 0) {
                    adapter.setEmpty(1, 0, 0);
                }
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelReward>>() {
            @Override
            public List<ChannelReward> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<ChannelReward>>() {
                }.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ChannelReward> data) {
                // A null or empty page counts as the end. For example, a page of 0 rows stops
                // further load-more.
                return data == null || data.size() <= 0;
            }
        });
        return callback;
    }

    /**
     * The setEmpty(0, 0, 0) state appears only when the list is empty. A pull over existing rows
     * keeps them visible until onRefreshDataSuccess replaces them.
     */
    private void refresh() {
        if (request != null) {
            if (adapter.getSrcDataCount() <= 0) {
                adapter.setEmpty(0, 0, 0);
            }
            request.refresh();
        }
    }

    /**
     * An inner class, so it can read the activity's businessType when it binds a row.
     */
    private class RecordHolder extends BaseRecyclerHolder<ChannelReward> {
        private TextView tvName;
        private TextView tvUser;
        private TextView tvTime;
        private TextView tvValue;

        RecordHolder(View itemView, int layoutRes) {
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
            // The user line is always hidden on this screen.
            tvUser.setVisibility(View.GONE);
            tvTime.setText(data.getCreate_time());
            // Expenses are shown as amounts going out, e.g. "-100".
            tvValue.setText(businessType == BusinessType.Expenses ? "-" + data.getIncome() : data.getIncome());
        }
    }
}
