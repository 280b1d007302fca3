/*
 * Shows a channel's columns, fetched through ChannelApi.getColumnShowList, under a header with the
 * column count and a manage link. refreshData is the one load path. It is called from onCreate,
 * from pull-to-refresh after a 500 ms delay, from the adapter's retry, from a sticky
 * ChannelHomeShowEvent and after a column is added successfully. Each column row uses one of two
 * layouts, chosen by whether its content list is non-empty, and the item decoration applies the
 * same test to its bottom spacing. channelColumnShowBean holds the last successful load and is
 * read by bindData and by the decoration. EventBus registration follows onStart/onStop, so events
 * are handled only between them.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.controllers.ChannelColumnManageActivityController;
import com.evneren.gugu.modules.channel.dialog.ChannelCreateColumnDialog;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShowBean;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.event.ChannelHomeShowEvent;
import com.evneren.gugu.modules.channel.widget.ChannelHomeHideViewHolder;
import com.evneren.gugu.modules.channel.widget.ChannelHomeShowViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelHomeShowActivity extends BaseActivity {
    private String channelId;
    private EmptyRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private ChuManRefreshLayout swipeRefreshLayout;
    private View flColumnHeadView;
    private ChannelColumnShowBean channelColumnShowBean;
    private TextView tvColumnNum;
    private TextView tvManager;
    private OldBackTitleBar backTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_home_show);
        backTitleBar = findViewById( R.id.titleBar );
        flColumnHeadView = findViewById(R.id.fl_head);
        // The header stays hidden until a load returns at least one column.
        flColumnHeadView.setVisibility(View.GONE);
        tvColumnNum = findViewById(R.id.tv_column_num);
        tvManager = findViewById(R.id.tv_manager);
        tvManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("w117");
                ChannelColumnManageActivityController.open(v.getContext(), channelId);
            }
        });
        swipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_home_show);
        swipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                };
                // The refresh spinner is stopped in the load callbacks, not here, so it stays
                // visible through the delay and the request.
                handler.postDelayed(runnable, 500L);
            }
        });
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsRecyclerRegister<ChannelColumnShow>(R.layout.item_channel_home_show_show,
                R.layout.item_channel_home_show_hide) {
            @Override
            public Class<? extends ChannelColumnShow> getDataClass() {
                return ChannelColumnShow.class;
            }

            @Override
            public int getLayoutRes(ChannelColumnShow item) {
                // A column whose content list is null or empty uses the hide layout; a column
                // with, say, 3 content entries uses the show layout.
                if (item.getContent_list() != null && item.getContent_list().size() > 0) {
                    return R.layout.item_channel_home_show_show;
                } else {
                    return R.layout.item_channel_home_show_hide;
                }
            }

            @Override
            public BaseRecyclerHolder<ChannelColumnShow> onCreateHolder(View view, int viewType) {
                // The cases match the layout ids returned by getLayoutRes, so each layout gets its
                // own holder type.
                switch (viewType) {
                    case R.layout.item_channel_home_show_show:
                        return new ChannelHomeShowViewHolder(view, viewType);
                    case R.layout.item_channel_home_show_hide:
                        return new ChannelHomeHideViewHolder(view, viewType);
                    default:
                        return super.onCreateHolder(view, viewType);
                }
            }

            @Override
            public void bindData(BaseRecyclerHolder<ChannelColumnShow> holder, ChannelColumnShow item) {
                // Each item is stamped with the channel id, the column count from the last loaded
                // bean and out=false before the holder sees it; the bean is assigned before
                // addDataList, so it is set whenever rows are bound.
                item.setChannelId(channelId);
                item.setColumnNum(channelColumnShowBean.getColumn_num());
                item.setOut(false);
                holder.setData(item);
            }
        });
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                refreshData();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(ChannelHomeShowActivity.this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int size10 = ScreenUtil.dpToPx(10);
            int size0d5 = ScreenUtil.dpToPx(0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing is applied only to ChannelColumnShow rows.
                int position = parent.getChildAdapterPosition(view);
                if (adapter.getDataByPosition(position) instanceof ChannelColumnShow) {
                    // The adapter position indexes the bean's column_list directly, which lines up
                    // because the adapter is cleared and then filled with that same list in order.
                    ChannelColumnShow item = channelColumnShowBean.getColumn_list().get(position);
                    if (item.getContent_list() != null) {
                        if (item.getContent_list().size() > 0) {
                            // Columns with content get a 10 dp gap below them; null or empty ones
                            // get a 0.5 dp line.
                            outRect.set(0, 0, 0, size10);
                        } else {
                            outRect.set(0, 0, 0, size0d5);
                        }
                    } else {
                        outRect.set(0, 0, 0, size0d5);
                    }
                }
            }
        });
        refreshData();
    }

    public static void open(Context context, String channelId) {
        Intent intent = new Intent(context, ChannelHomeShowActivity.class);
        intent.putExtra("channelId", channelId);
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a second onStart from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshEvent(ChannelHomeShowEvent event) {
        refreshData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateColumnEvent(ChannelCreateEvent event) {
        // Only the click_create_column type is handled here, and its data must be a
        // ChannelCreateColumnVal.
        if ("click_create_column".equals(event.type)) {
            ChannelCreateColumnVal data = (ChannelCreateColumnVal) event.data;
            showLoadingDialog();
            // The loading dialog is dismissed on both outcomes; only success reloads the list so
            // the new column appears.
            ChannelApi.addColumn(channelId, data.name, data.type, data.is_public, new SingleTypeCallback<ChannelColumnShow>(this) {
                @Override
                public void onSuccess(ChannelColumnShow channelColumnShow) {
                    dismissLoadingDialog();
                    refreshData();
                }

                @Override
                public void onFail(String s) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    private void refreshData() {
        if (getIntent() != null) {
            // 0: loading state
            adapter.setEmpty(0, 0, 0);
            // channelId is read again from the intent on every refresh, so it is set before any
            // click or callback uses it.
            channelId = getIntent().getStringExtra("channelId");
            ChannelApi.getColumnShowList(channelId, new SingleTypeCallback<ChannelColumnShowBean>(this) {
                @Override
                public void onSuccess(ChannelColumnShowBean channelColumnShowBean) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.clearData();
                    // A null bean and an empty column list both lead to the empty state below.
                    if (channelColumnShowBean != null && channelColumnShowBean.getColumn_list() != null
                            && channelColumnShowBean.getColumn_list().size() != 0) {
                        ChannelHomeShowActivity.this.channelColumnShowBean = channelColumnShowBean;
                        adapter.cancelEmpty();
                        flColumnHeadView.setVisibility(View.VISIBLE);
                        tvColumnNum.setText(String.format(getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_num), (channelColumnShowBean.getColumn_num() + "")));
                        // Only the first column whose content list is non-null and empty is
                        // flagged as title head; columns with a null list are skipped. For content
                        // sizes [2, null, 0, 0], only index 2 is flagged.
                        for (int i = 0; i < channelColumnShowBean.getColumn_list().size(); i++) {
                            ChannelColumnShow item = channelColumnShowBean.getColumn_list().get(i);
                            if (item.getContent_list() != null) {
                                if (item.getContent_list().size() <= 0) {
                                    item.setTiTleHead(true);
                                    break;
                                }
                            }
                        }
                        adapter.addDataList(ChannelHomeShowActivity.this.channelColumnShowBean.getColumn_list());
                    } else {
                        flColumnHeadView.setVisibility(View.GONE);
                        // 2: empty state
                        adapter.setEmpty(2, R.drawable.pic_enptystate,
                                getString(R.string.activity_channel_home_show_empty),
                                R.color.btn_select_fc6970_nor_999999,
                                R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                        // Tapping the empty-state message opens the create-column dialog.
                        adapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
                            @Override
                            public void onClickMsg(int state, View v) {
                                ChannelCreateColumnDialog.setView(ChannelHomeShowActivity.this);
                            }
                        });
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(String s) {
                    // After a failure the adapter shows the error state, and its retry listener
                    // leads back into refreshData.
                    swipeRefreshLayout.setRefreshing(false);
                    // 1: error state
                    adapter.setEmpty(1, 0, 0);
                }
            });
        }
    }
}
