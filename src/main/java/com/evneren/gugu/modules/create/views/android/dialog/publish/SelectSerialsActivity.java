/*
 * Shows the user's serials in a paged, pull-to-refresh list and returns the one tapped to the
 * calling activity as an AddBlogProduction. Callers start it with openForResult and read the
 * answer through handleOnResult or getResultData, both keyed on EXTRA_SELECT_SERIALS. onCreate
 * wires the adapter with two registers, one for VipProductionData rows and one for an Integer head
 * row. initRequest then builds the PagingRequest whose callback fills or empties the adapter, and
 * onStart triggers the reload. Both the head row and the empty-state message lead to
 * CreateComicSerialActivity, and an OK result for request code 1010 or 1025 reloads the list.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

/**
 * 描述. 选择连载
 */
public class SelectSerialsActivity extends BaseActivity {

    /**
     * Key under which ProductionHolder stores the chosen serial; handleOnResult and getResultData
     * read the same key.
     */
    private final static String EXTRA_SELECT_SERIALS = "EXTRA_SELECT_SERIALS";
    /**
     * Request code that openForResult starts this screen with; handleOnResult ignores results
     * carrying any other code.
     */
    public final static int REQUEST_CODE_SERIALS = 100;

    /**
     * 获取选中的连载作品 返回true 处理了
     *
     * @param requestCode      请求码
     * @param resultCode       结果码
     * @param data             返回数据
     * @param resultCallback   接收选中的连载作品回调
     */
    static public boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<AddBlogProduction> resultCallback) {
        // A null callback gives false even for this screen's own result. With a callback, code 100
        // plus RESULT_OK returns true whether or not data is present, but the callback runs only
        // when data is non-null. A cancelled result returns false.
        if (resultCallback == null) {
            return false;
        }
        if (requestCode == SelectSerialsActivity.REQUEST_CODE_SERIALS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                resultCallback.onResult((AddBlogProduction)data.getSerializableExtra(SelectSerialsActivity.EXTRA_SELECT_SERIALS));
            }
            return true;
        }
        return false;
    }

    /**
     * The serial chosen on this screen, read from a result's data; null when there is none.
     */
    static public AddBlogProduction getResultData(Intent data) {
        return data == null ? null : (AddBlogProduction) data.getSerializableExtra(EXTRA_SELECT_SERIALS);
    }

    static public void openForResult(Activity context) {
        openForResult(context, false);
    }

    /**
     * autoCreate travels under "extra_boolean" and is read back in onCreate into isAutoCreate,
     * which is forwarded to CreateComicSerialActivity.
     */
    static public void openForResult(Activity context, boolean autoCreate) {
        Intent intent = new Intent(context, SelectSerialsActivity.class);
        intent.putExtra("extra_boolean", autoCreate);
        context.startActivityForResult(intent, REQUEST_CODE_SERIALS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code with RESULT_OK reloads the list; any other result leaves it as it
        // is.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            onRequest();
        } else if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            onRequest();
        }
    }

    private ChuManRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerAdapter emptyRecyclerAdapter;

    private PagingRequest listRequest;
    private boolean isAutoCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_select_production);

        OldBackTitleBar titleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_list);

        swipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_view);
        // Pulling down waits 500 ms on the main thread before refreshing.
        swipeRefreshLayout.setRefreshListener(() -> new Handler().postDelayed(this::onRequest, 500));

        rvList.setLayoutManager(new LinearLayoutManager(this));

        // Two registers are added, each naming its data class: VipProductionData items are bound
        // by ProductionHolder and Integer items by HeadHolder.
        emptyRecyclerAdapter = new LoadMoreRecyclerAdapter(rvList);
        emptyRecyclerAdapter
                .setOnLoadingAgainListener(view -> onRequest())
                .addRegister(new AbsSingleRecyclerRegister<VipProductionData>(R.layout.item_select_serials) {

                    @Override
                    public BaseRecyclerHolder<VipProductionData> onCreateHolder(View itemView, int viewType) {
                        return new ProductionHolder(itemView, viewType);
                    }

                    @Override
                    public Class<VipProductionData> getDataClass() {
                        return VipProductionData.class;
                    }
                });
        emptyRecyclerAdapter
                .addRegister(new AbsSingleRecyclerRegister<Integer>(R.layout.item_select_serials_head) {

                    @Override
                    public BaseRecyclerHolder<Integer> onCreateHolder(View itemView, int viewType) {
                        return new HeadHolder(itemView, viewType);
                    }

                    @Override
                    public Class<? extends Integer> getDataClass() {
                        return Integer.class;
                    }
                });
        emptyRecyclerAdapter.setLoadMoreListener(this::loadMore);
        rvList.setAdapter(emptyRecyclerAdapter);
        // Read in onCreate, before any click can happen, since both the empty message and the head
        // row pass it on.
        isAutoCreate = getIntent().getBooleanExtra("extra_boolean", false);
        titleBar.setTitle(R.string.publish_production_serials);
        // With no serials, tapping the empty-state message opens serial creation, as the head row
        // does when the list has items.
        emptyRecyclerAdapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
            @Override
            public void onClickMsg(int errorCode, View v) {
                CreateComicSerialActivity.createComicSerial(new ContextProxy(SelectSerialsActivity.this), isAutoCreate);
            }
        });
        // Must run before onStart, whose onRequest does nothing while listRequest is still null.
        initRequest();
    }

    private void initRequest() {
        // One builder is shared by every refresh; it is cleared after each build so a later empty
        // state does not repeat the icon and text of an earlier one.
        final HtmlStringBuilder builder = new HtmlStringBuilder();
        SingleTypeRefreshAndLoadMoreCallback<List<VipProductionData>> listener = new SingleTypeRefreshAndLoadMoreCallback<List<VipProductionData>>() {
            @Override
            protected void onRefreshDataSuccess(List<VipProductionData> data) {
                // Head and rows are cleared first so a refresh replaces the list instead of adding
                // to it.
                emptyRecyclerAdapter.clearHead();
                emptyRecyclerAdapter.clearData();
                // A non-empty first page gets one Integer head row, 0, ahead of the items and
                // turns load-more on. A null or empty page turns load-more off and shows the empty
                // state with a create prompt made of the add icon, a space and the create text.
                if (data != null && data.size() > 0) {
                    emptyRecyclerAdapter.addHead(0);
                    emptyRecyclerAdapter.addDataList(addTypeInData(data));
                    emptyRecyclerAdapter.setLoadMoreEnable(true);
                    emptyRecyclerAdapter.cancelEmpty();
                } else {
                    emptyRecyclerAdapter.setLoadMoreEnable(false);
                    builder.appendDrawable(R.drawable.btn_add_nor_24)
                            .appendSpace()
                            .appendStrRes(R.string.gugu_serialize_create);
                    emptyRecyclerAdapter.setEmpty(2, R.drawable.kzt_lz, builder.build(), R.color.btn_select_fc6970_nor_999999,
                            R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                    emptyRecyclerAdapter.setEmptyBackgroundColor(R.color.white);
                    builder.clear();
                }
                // Runs on both branches so the refresh spinner stops whether or not serials were
                // found.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<VipProductionData> loadMoreData) {
                // Later pages are appended after earlier rows, with no new head.
                emptyRecyclerAdapter.addDataList(addTypeInData(loadMoreData));
                emptyRecyclerAdapter.notifyDataSetChanged();
                emptyRecyclerAdapter.finishLoadMore();
            }

            @Override
            protected void onNoMoreData() {
                emptyRecyclerAdapter.setLoadMoreEnable(false);
            }
        };
        listener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<VipProductionData>>() {
            @Override
            public List<VipProductionData> parseToTargetData(ApiResult result) {
                // Items are taken from the "list" field of the successful result.
                List<VipProductionData> list = result.getSuccessList(new TypeToken<List<VipProductionData>>() {
                }.getType(), "list");
                return list;
            }

            @Override
            public boolean isNoMoreData(@android.support.annotation.Nullable List<VipProductionData> loadMoreData) {
                // A null or empty page counts as the end of the list.
                return loadMoreData == null || loadMoreData.size() == 0;
            }
        });
        // Pages hold 20 items, and each outcome is reported to the listener built above.
        listRequest = new PagingRequest(this, "?m=Api&c=ShareObj&a=get_share_group_list")
                .setPageSize(20)
                .setMethod(1)
                .setListener(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity starts, including a return from another screen, so the list
        // is reloaded every time.
        emptyRecyclerAdapter.setEmpty(0, 0, 0);
        onRequest();
    }

    /**
     * The null check covers calls made before initRequest has built the request.
     */
    private void onRequest() {
        if (listRequest != null) {
            listRequest.refresh();
        }
    }

    private void loadMore() {
        if (listRequest != null) {
            listRequest.loadMore();
        }
    }

    /**
     * Tags every item with type 3 in place and returns the same list; an empty list passes through
     * untouched.
     */
    private List<VipProductionData> addTypeInData(List<VipProductionData> data) {
        for (VipProductionData productionData : data) {
            productionData.setType(3);
        }
        return data;
    }


    /**
     * 连载Common
     */
    private class ProductionHolder extends BaseRecyclerHolder<VipProductionData> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private ImageView ivPayFlag;

        private TextView tvTitle;
        private TextView tvCount;

        ProductionHolder(View itemView, int viewType) {
            super(itemView, viewType);

            sdvImg = getView(R.id.sdv_cover);
            ivPayFlag = getView(R.id.iv_pay_flag);
            tvTitle = getView(R.id.tv_plan_title);
            tvCount = getView(R.id.tv_views_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(VipProductionData data) {
            super.setData(data);
            sdvImg.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
            tvTitle.setText(data.getObj_title());
            // Negative counts are shown as zero: -2 becomes "0", while 7 stays "7".
            tvCount.setText(getString(R.string.user_comic_strip_comic_count, String.valueOf(data.getObj_content_num() > 0 ? data.getObj_content_num() : 0)));
            // Only the value 1 shows the pay flag; 0 or any other value hides it, which also
            // resets a recycled row.
            if (data.getIsPurchase() == 1) {
                ivPayFlag.setVisibility(View.VISIBLE);
            } else {
                ivPayFlag.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A row not yet bound has no data, so a tap on it is ignored.
            if (getData() == null) {
                return;
            }
            // The row's data is converted to an AddBlogProduction, put in the result Intent under
            // EXTRA_SELECT_SERIALS and returned with RESULT_OK, which is what handleOnResult
            // checks for.
            final AddBlogProduction serials = AddBlogProduction.clone(getData());
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECT_SERIALS, serials);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class HeadHolder extends BaseRecyclerHolder<Integer> implements View.OnClickListener {
        private ViewGroup layoutAddSerials;

        private HeadHolder(View itemView, int viewType) {
            super(itemView, viewType);
            layoutAddSerials = getView(R.id.layout_add_serials);
            layoutAddSerials.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens serial creation with the flag this screen was started with.
            CreateComicSerialActivity.createComicSerial(new ContextProxy(SelectSerialsActivity.this), isAutoCreate);
        }
    }

}
