/*
 * Shows the user's own comics in a paged, pull-to-refresh list, lets the user tick comics by
 * tapping rows, and submits the ticked ids to add them to the group whose id arrives in the launch
 * bundle. onCreate wires the views and the adapter, and builds a PagingRequest only when the group
 * id is set. The request's callback fills or extends the adapter, and both the refresh layout and
 * the load-more listener drive that same request. Tick state lives on each Comics item, so the
 * title-bar action reads it back from the adapter data, sends a comma-separated id list, and on
 * success posts a SerialEvent and closes.
 */
package com.evneren.gugu.modules.serials;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.api.ComicSerialsApi;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加漫画到漫画组
 */
public class ComicAddGroupActivity extends BaseActivity {
    private OldBackTitleBar btbTitleBar;
    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;

    private LoadMoreRecyclerAdapter adapter;
    /**
     * Stays null when the group id is unset, which is why the refresh and load-more handlers check
     * it before use.
     */
    private PagingRequest pagingRequest;

    /**
     * Read from the "extra_id" extra in onCreate and passed to the API through String.valueOf when
     * the selection is submitted.
     */
    private String groupId;

    /**
     * Stores the id under "extra_id", the same key onCreate reads back.
     */
    public static void open(Context context, String id) {
        Bundle b = new Bundle();
        b.putString("extra_id", id);
        IntentUtil.startActivity(context, ComicAddGroupActivity.class, b);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        btbTitleBar = findView(R.id.titleBar);
        srlContent = findView(R.id.srl_content);
        rvContent = findView(R.id.rv_content);

        // 标题
        btbTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override public void onClickActionText(OldBackTitleBar titleBar, TextView actionText) {
                // Tapping the title bar's action text submits the current selection.
                comicToGroup();
            }
        });

        // 刷新
        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override public void onRefresh() {
                // The refresh work runs 500 ms later on a Handler bound to the current thread's
                // looper. Without a request the spinner is simply stopped. If the list is still
                // empty, the adapter's empty view is reset with the same arguments used before the
                // first load.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (adapter != null && pagingRequest != null) {
                            if (adapter.getSrcDataCount() <= 0) {
                                adapter.setEmpty(0, 0, 0);
                            }
                            pagingRequest.refresh();
                        } else {
                            srlContent.setRefreshing(false);
                        }
                    }
                }, 500);
            }
        });

        // 列表
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(1));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.addRegister(new AbsSingleRecyclerRegister<Comics>(R.layout.item_add_comic_to_group) {
            @Override public Class<? extends Comics> getDataClass() {
                return Comics.class;
            }

            @Override public BaseRecyclerHolder<Comics> onCreateHolder(View itemView, int viewType) {
                return new ComicHolder(itemView, viewType);
            }
        });
        // Load-more only forwards to the shared request, so paging state stays inside
        // PagingRequest.
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override public void onLoadMore() {
                if (pagingRequest != null) {
                    pagingRequest.loadMore();
                }
            }
        });

        rvContent.setAdapter(adapter);

        // 初始化
        groupId = getIntent().getStringExtra("extra_id");

        // With an unset id no request is built, and the list shows the same empty state as an
        // empty first page.
        if (StringUtils.isUnsetID(groupId)) {
            adapter.setEmpty(2, 0, 0);
        } else {
            SingleTypeRefreshAndLoadMoreCallback<List<Comics>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<Comics>>() {
                // A refresh replaces every row. Load-more is re-enabled here because onNoMoreData
                // may have turned it off during earlier paging.
                @Override protected void onRefreshDataSuccess(List<Comics> data) {
                    adapter.clearData();
                    if (data != null) {
                        adapter.addDataList(data);
                    }
                    if (adapter.getSrcDataCount() > 0) {
                        adapter.cancelEmpty();
                        adapter.finishLoadMore();
                        adapter.setLoadMoreEnable(true);
                    } else {
                        adapter.setEmpty(2, 0, 0);
                    }
                }

                // Pages are appended to the existing rows, and a null page leaves the list
                // unchanged.
                @Override protected void onLoadMoreDataSuccess(List<Comics> data) {
                    if (data != null) {
                        adapter.addDataList(data);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override protected void onNoMoreData() {
                    adapter.setLoadMoreEnable(false);
                }

                // Clears both the load-more footer and the pull-to-refresh spinner, so neither
                // stays visible once a request ends.
                @Override public void onFinally() {
                    adapter.finishLoadMore();
                    srlContent.setRefreshing(false);
                }
            };
            callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<Comics>>() {
                @Override public List<Comics> parseToTargetData(ApiResult result) {
                    return result.getSuccessList(new TypeToken<List<Comics>>(){}.getType());
                }

                // Paging stops only on a null or empty page. A short page, such as 7 items against
                // the page size of 20, still counts as having more data.
                @Override public boolean isNoMoreData(@Nullable List<Comics> targetData) {
                    return targetData == null || targetData.size() <= 0;
                }
            });
            pagingRequest = new PagingRequest(this, "?m=Api&c=Comic&a=my_comics")
                    .setMethod(0)
                    .setPageSize(20)
                    .setListener(callback);
            // The empty view is set before the first request so the list has a defined state until
            // data arrives.
            adapter.setEmpty(0, 0, 0);
            pagingRequest.refresh();
        }
    }

    /**
     * Binds one comic row, and a tap on the row toggles that comic's checked flag.
     */
    private class ComicHolder extends BaseRecyclerHolder<Comics> implements View.OnClickListener {
        private SimpleDraweeView sdvCover;
        private TextView tvDraft;
        private TextView tvTitle;
        private TextView tvTime;
        private View cbStatus;

        ComicHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvCover = getView(R.id.sdv_cover);
            tvDraft = getView(R.id.tv_draft);
            tvTitle = getView(R.id.tv_title);
            tvTime = getView(R.id.tv_time);
            cbStatus = getView(R.id.cb_check);

            itemView.setOnClickListener(this);
        }

        @Override public void setData(Comics data) {
            super.setData(data);
            if (data != null) {
                sdvCover.setImageURI(TPUtil.parseThumbImg(data.getTitle_image()));
                // 状态为 0 时显示草稿标记
                tvDraft.setVisibility(data.getState() == 0 ? View.VISIBLE : View.GONE);
                tvTitle.setText(data.getTitle());
                tvTime.setText(data.getLast_updated());
                // The checkbox is re-synced from the model on every bind, so a recycled view never
                // keeps another row's selection.
                cbStatus.setSelected(data.isChecked());
            }
        }

        /**
         * The flag is toggled on the model rather than only on the view, so it survives recycling
         * and is what comicToGroup reads.
         */
        @Override public void onClick(View v) {
            if (getData() != null) {
                getData().setIsChecked(!getData().isChecked());
                cbStatus.setSelected(getData().isChecked());
            }
        }
    }

    /**
     * Builds the id list from all loaded rows, including pages fetched by load-more. For example,
     * checked comics with ids 5 and 9 give "5,9,", with a trailing comma. syncIds is called before
     * getComic_id is read.
     */
    private void comicToGroup() {
        StringBuilder ids = new StringBuilder();
        for (Comics comics : adapter.<Comics>getData()) {
            if (comics.isChecked()) {
                comics.syncIds();
                ids.append(comics.getComic_id());
                ids.append(",");
            }
        }
        // With nothing checked the string stays empty, so a notice is shown and no request is
        // sent.
        if (StringUtil.isEmpty(ids.toString())) {
            CreateUtils.trace(this, "", ComicAddGroupActivity.this, R.string.gugu_empty_select);
            return;
        }
        ComicSerialsApi.addComicToSerials(ids.toString(), String.valueOf(groupId), new StatusLoadingCallback(this) {
            @Override public void onSuccess() {
                CreateUtils.trace(this, "addComicToSerials", ComicAddGroupActivity.this.getString(R.string.caga_toast_succeed));
                // The event is posted before the activity closes, so listeners can react to the
                // change in the group.
                EventBus.getDefault().post(SerialEvent.comicEvent(6));
                IntentUtil.closeActivity(ComicAddGroupActivity.this);
            }

            // On failure nothing is done here, and the screen stays open with its selection
            // intact.
            @Override public void onFail(String error) {
            }
        });
    }
}
