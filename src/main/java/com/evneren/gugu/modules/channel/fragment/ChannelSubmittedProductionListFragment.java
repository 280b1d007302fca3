/*
 * Shows a paged list of the user's comic serials or drama scripts, chosen by the production type
 * argument, that can be submitted to one channel; each row has a button that posts the work to
 * that channel. onCreateView reads the arguments, configRecycler wires the adapter, refresh layout
 * and empty view, and initApi builds the paging request whose callback fills the adapter.
 * fetchData, pull-to-refresh, retry and activity results all go through refresh, and scrolling
 * goes through loadMore; both do nothing when no request was built. A submit result updates the
 * row model in place and redraws the list, so ProductionHolder picks its button style from the new
 * status.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.channel.domain.SubmitChannelProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

@Deprecated
public class ChannelSubmittedProductionListFragment extends BaseFragment {

    /**
     * Sent as channel_id in the list query and as the target channel when posting; if it is unset,
     * initApi builds no request and the list never loads.
     */
    private String channelID;

    /**
     * Reused for every empty-state label, so it is cleared before each build.
     */
    private HtmlStringBuilder builder = new HtmlStringBuilder();

    private boolean mOpenOut;
    // type 1:漫画 2:剧本
    private int listType;
    private RecyclerView rvContent;
    private LoadMoreRecyclerAdapter adapter;
    /**
     * Stays null when listType is 0 or channelID is unset, which is why refresh and loadMore check
     * it first.
     */
    private PagingRequest listRequest;
    private ChuManRefreshLayout refreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_refresh_empty, container, false);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        refreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.srl_refresh);
        // Read before configRecycler and initApi because both branch on listType and channelID;
        // getArguments() must be non-null here.
        listType = getArguments().getInt("extra_production_type", 0);
        channelID = getArguments().getString("extra_channel_id");
        mOpenOut = getArguments().getBoolean("extra_type", false);
        configRecycler();
        initApi();
        return view;
    }

    @Override
    protected void fetchData() {
        // The first page load is a plain refresh.
        refresh();
    }

    private void configRecycler() {

        // Pull-to-refresh reloads after a 500 ms delay rather than at once.
        refreshLayout.setRefreshListener(() -> new Handler().postDelayed(ChannelSubmittedProductionListFragment.this::refresh, 500));

        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.addRegister(new AbsSingleRecyclerRegister<SubmitChannelProduction>(R.layout.item_plan_list) {

            @Override
            public Class<SubmitChannelProduction> getDataClass() {
                return SubmitChannelProduction.class;
            }

            @Override
            public BaseRecyclerHolder<SubmitChannelProduction> onCreateHolder(View view, int viewType) {
                return new ProductionHolder(view, viewType);
            }
        });
        adapter.setOnLoadingAgainListener(view -> {
            // On retry, a list with no rows has its empty view reset to state 0 before reloading;
            // rows already shown are left in place.
            if (adapter != null && adapter.getSrcDataCount() <= 0) {
                adapter.setEmpty(0, 0, 0);
            }
            refresh();
        });
        adapter.setLoadMoreListener(this::loadMore);
        rvContent.setAdapter(adapter);
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // No gap while the empty view is shown; otherwise each row gets a 1 dp bottom gap.
                if (adapter.isEmpty()) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(1));
                }
            }
        });
        adapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
            @Override
            public void onClickMsg(int content, View view) {
                // Content 2 matches the state code that onRefreshDataSuccess passes to setEmpty
                // when a refresh returns no rows, so only that empty view opens a creation screen.
                if (content == 2) {

                    if (listType == 2) {
                        // Clears the inherited isDataInitiated flag before leaving for a creation
                        // screen.
                        isDataInitiated = false;
                        // Only the drama path is started for a result, so only it reaches
                        // onActivityResult; the comic path gives no callback here.
                        AddDramaSerialsActivity.openCreateForResult(ChannelSubmittedProductionListFragment.this);
                    } else if (listType == 1) {
                        if (getActivity() != null) {
                            isDataInitiated = false;
                            CreateComicSerialActivity.createComicSerial(new ContextProxy(getActivity()));
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handleCreateOnResult decides whether the result is a finished creation, and only then is
        // the list reloaded.
        AddDramaSerialsActivity.handleCreateOnResult(requestCode, resultCode, data, result -> refresh());
    }

    private void initApi() {
        // Loading needs a real type (1 or 2) and a set channel id; otherwise listRequest stays
        // null.
        if (listType != 0 && !StringUtils.isUnsetID(channelID)) {
            listRequest = new PagingRequest(getActivity(), "?m=Api&c=Manuscript&a=submit_channel");
            SingleTypeRefreshAndLoadMoreCallback<List<SubmitChannelProduction>> listener = new SingleTypeRefreshAndLoadMoreCallback<List<SubmitChannelProduction>>() {
                @Override
                protected void onRefreshDataSuccess(List<SubmitChannelProduction> data) {
                    // A refresh replaces all rows instead of appending.
                    adapter.clearData();
                    if (data != null) {
                        adapter.addDataList(data);
                    }

                    // Decided on the adapter's row count after adding, so a null or empty page
                    // falls into the empty branch.
                    if (adapter.getSrcDataCount() > 0) {
                        adapter.cancelEmpty();
                        // Load-more is re-enabled here because onNoMoreData may have turned it off
                        // on an earlier pass.
                        adapter.setLoadMoreEnable(true);
                    } else {
                        if (listType == 1) {
                            // 配置空布局显示样式
                            builder.clear();
                            builder.appendDrawable(R.drawable.btn_add_nor_24).appendSpace().appendStrRes(R.string.gugu_serialize_create);

                            // Comic and drama lists use the same empty view: an add icon plus the
                            // create label, with the given colour and dashed background, and
                            // clicks reported as content 2.
                            adapter.setEmpty(2, R.drawable.kzt_lz, builder.build(),
                                    R.color.btn_select_fc6970_nor_999999, R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                        } else if (listType == 2) {
                            // 配置空布局显示样式
                            builder.clear();
                            builder.appendDrawable(R.drawable.btn_add_nor_24).appendSpace().appendStrRes(R.string.gugu_serialize_create);

                            adapter.setEmpty(2, R.drawable.kzt_lz, builder.build(),
                                    R.color.btn_select_fc6970_nor_999999, R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                        } else {
                            // Any other type gets state 2 with no image or text, so clicking it
                            // opens nothing.
                            adapter.setEmpty(2, 0, 0);
                        }

                    }
                }

                @Override
                protected void onLoadMoreDataSuccess(List<SubmitChannelProduction> data) {
                    if (data != null) {
                        // Appends the page and redraws the whole list.
                        adapter.addDataList(data);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onNoMoreData() {
                    adapter.setLoadMoreEnable(false);
                }

                @Override
                public void onFail(Exception e, String msg) {
                    // A failure shows the error empty view (state 1) only when there are no rows;
                    // rows already loaded stay visible.
                    if (adapter.getSrcDataCount() <= 0) {
                        adapter.setEmpty(1, 0, 0);
                    }
                }

                @Override
                public void onFinally() {
                    // Runs after success or failure, so both the pull spinner and the load-more
                    // footer always stop.
                    refreshLayout.setRefreshing(false);
                    adapter.finishLoadMore();
                }
            };
            listener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SubmitChannelProduction>>() {
                @Override
                public List<SubmitChannelProduction> parseToTargetData(ApiResult apiResult) {
                    // The rows are read from the "list" field of the successful response.
                    return apiResult.getSuccessList(new TypeToken<List<SubmitChannelProduction>>() {
                    }.getType(), "list");
                }

                @Override
                public boolean isNoMoreData(@Nullable List<SubmitChannelProduction> data) {
                    // Only a null or empty page ends paging, so with 45 rows and 30 per page the
                    // third request, returning nothing, is what stops it.
                    return data == null || data.size() <= 0;
                }
            });
            // The page size is set both on the request and as the page_size URL parameter; keep
            // the two equal.
            listRequest.setMethod(0)
                    .setPageSize(30)
                    .addUrlParams("page_size", "30")
                    .addUrlParams("channel_id", channelID)
                    .addUrlParams("list_type", String.valueOf(listType))
                    .setListener(listener);
        }
    }

    private void loadMore() {
        if (listRequest != null) {
            listRequest.loadMore();
        }
    }

    private void refresh() {
        if (listRequest != null) {
            listRequest.refresh();
        }
    }

    private void onClickProduction(@NonNull SubmitChannelProduction data) {
        // Type 1 opens the comic reader and type 2 the drama detail; other types do nothing.
        switch (data.getObj_type()) {
            case 1:
                ComicSerialsActivity.read(getActivity(), data.getObj_id());
                break;
            case 2:
                if (getActivity() != null) {
                    DramaSerialsActivity.openDetail(new ContextProxy(getActivity()), data.getObj_id());
                }
                break;
        }
    }

    private void onClickSubmit(final SubmitChannelProduction data) {
        // The post uses listType as the work type. Results are handled on the main thread and
        // bound to the fragment's lifecycle; the loading dialog opens on subscribe and closes on
        // either a result or an error.
        RepositoryProvider.providerChannel()
                .postWorksToChannel(listType, data.getObj_id(), channelID)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doOnNext(channelPostResult -> dismissLoadingDialog())
                .doOnError(throwable -> dismissLoadingDialog())
                .subscribe(new Consumer<ChannelPostResult>() {
                    @Override
                    public void accept(ChannelPostResult result) {
                        // The row model is updated in place, and notifyDataSetChanged rebinds
                        // every holder so the button shows the new status and the new count.
                        data.setStatus(result.getStatus());
                        data.setCur_chnl(result.getEntry_num());
                        adapter.notifyDataSetChanged();

                        // Status 0 only updates the row; statuses 1 to 3 also send a trace with a
                        // matching message.
                        switch (result.getStatus()) {
                            case 0:

                                break;
                            case 1:
                                // Here `this` is the anonymous Consumer, not the fragment.
                                CreateUtils.trace(this, "post works state:review", GuGuContextUtil.getApplication().getString(R.string.channel_post_success_status_wait_to_be_confirm));
                                break;
                            case 2:
                                CreateUtils.trace(this, "post works state:include", GuGuContextUtil.getApplication().getString(R.string.submit_channel_Included));
                                break;
                            case 3:
                                CreateUtils.trace(this, "post works state:fail", GuGuContextUtil.getApplication().getString(R.string.channel_post_fail));
                                break;
                            default:
                                break;

                        }

                    }
                }, failure -> ToastUtil.makeToast(ExceptionUtils.getDescription(failure)));
    }

    /**
     * Inner class, so clicks can reach the fragment's onClickSubmit and onClickProduction and
     * getString can use the fragment.
     */
    public class ProductionHolder extends BaseRecyclerHolder<SubmitChannelProduction> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;

        private TextView tvProductionName;

        private TextView tvDesc;

        private TextView tvPost;

        public ProductionHolder(View view, int viewType) {
            super(view, viewType);
            // The item_plan_list views are reused: the title view holds the work name and
            // tv_views_count holds the submission count text.
            sdvImg = getView(R.id.sdv_cover);
            tvProductionName = getView(R.id.tv_plan_title);
            tvDesc = getView(R.id.tv_views_count);
            // Removes the views-count view's compound drawables so only the count text shows.
            tvDesc.setCompoundDrawables(null, null, null, null);
            tvPost = getView(R.id.tv_post);
            // A click on the row opens the work; a click on the post button is told apart in
            // onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void setData(SubmitChannelProduction data) {
            super.setData(data);

            // The cover is loaded from the thumbnail form of obj_img given by
            // TPUtil.parseThumbImg.
            sdvImg.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
            tvProductionName.setText(data.getObj_name());
            // The description fills its format string with the current and maximum channel counts
            // and is parsed as HTML.
            tvDesc.setText(Html.fromHtml(getString(R.string.submit_channel_desc, data.getCur_chnl(), data.getMax_chnl())));
            // status 0: 可以投稿
            // status 1: 审核中
            // status 2: 已入选（不能重复投稿）
            // status 3: 未入选
            switch (data.getStatus()) {
                // Only status 0 makes the button clickable.
                case 0:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(R.drawable.btn_red_circle);
                    tvPost.setText(R.string.magazine_submit);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.white));
                    tvPost.setOnClickListener(this);
                    break;

                case 1:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(0);
                    tvPost.setText(R.string.magazine_checking);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.color_fc6970));
                    // Listeners are cleared in every other case because holders are recycled and
                    // could keep a status-0 listener.
                    tvPost.setOnClickListener(null);
                    break;

                case 2:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(0);
                    tvPost.setText(R.string.submit_channel_Included);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.color_666666));
                    tvPost.setOnClickListener(null);
                    break;

                // Status 3 shows the submit text on a different background but takes no clicks.
                case 3:
                    tvPost.setVisibility(View.VISIBLE);
                    tvPost.setBackgroundResource(R.drawable.shape_circle_ffafb3);
                    tvPost.setText(R.string.magazine_submit);
                    tvPost.setTextColor(ContextCompat.getColor(GuGuContextUtil.getApplication(), R.color.white));
                    tvPost.setOnClickListener(null);
                    break;

                default:
                    // Unknown statuses hide the button entirely.
                    tvPost.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Both the row and the button share this listener, so the view passed in decides
            // between submitting and opening.
            if (view == tvPost) {
                onClickSubmit(getData());
            } else {
                onClickProduction(getData());
            }
        }
    }

}
