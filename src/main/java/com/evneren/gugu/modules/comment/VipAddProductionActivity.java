/*
 * Lists the user's works of one kind so that one can be picked and returned to the caller as a
 * result. openForResult passes a select type (group, plan or blog group) and starts the screen
 * with request code 519. onCreate maps that type to a title, an empty-state action and a paging
 * request of type 3 or 10 built by initRequest. onStart and pull-to-refresh reload the first page
 * through onRequest, scrolling fetches further pages through loadMore, and each received item is
 * stamped with the request type so ProductionHolder knows which detail line to show. Tapping an
 * enabled item wraps it in an AddBlogProduction, sets it as the OK result and finishes.
 */
package com.evneren.gugu.modules.comment;

import android.app.Activity;
import android.content.Intent;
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
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.activity.EditPlanActivity;
import com.evneren.gugu.modules.plan.model.CreatePlanPermissionBean;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

/**
 * 添加作品
 */
public class VipAddProductionActivity extends BaseActivity {

    /*选择类型*/
    public static final String STR_KEY_SELECT_TYPE = "str_key_select_type";
    /*星球作品*/
    public static final int INT_TYPE_GROUP = 1;
    /*规划类型*/
    public static final int INT_TYPE_PLAN = 2;
    /*贴吧作品*/
    public static final int INT_TYPE_BLOG_GROUP = 3;

    /*跳转页面返回的数据Key*/
    public static final String STR_KEY_SELECT_PRODUCTION_DATA = "str_key_select_production_data";
    /**
     * Callers match this code in their own onActivityResult and read the chosen production under
     * STR_KEY_SELECT_PRODUCTION_DATA.
     */
    public static final int VIP_PRODUCTION_REQUEST_CODE = 519;

    public static void openForResult(Activity activity, int selectType) {
        Intent intent = new Intent();
        intent.setClass(activity, VipAddProductionActivity.class);
        intent.putExtra(STR_KEY_SELECT_TYPE, selectType);
        activity.startActivityForResult(intent, VIP_PRODUCTION_REQUEST_CODE);
    }


    private OldBackTitleBar backTitleBar;
    private RecyclerView recyclerView;
    private ChuManRefreshLayout swipeRefreshLayout;
    /**
     * One of the INT_TYPE_ values from the intent, or 0 when absent. onCreate builds no request
     * for 0, and onRequest turns it into empty status 1.
     */
    private int selectType;
    private LoadMoreRecyclerAdapter emptyRecyclerAdapter;
    //请求api
    private PagingRequest listRequest;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //只是为了创建界面返回之后刷新页面
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            // Codes 1010 and 1025 are handled alike. Any other code, or a cancelled result, leaves
            // the list as it is.
            onRequest();
        } else if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            onRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_select_production);

        backTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

        swipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_view);

        selectType = getIntent().getIntExtra(STR_KEY_SELECT_TYPE, 0);

        // onRequest re-fetches the first page, and the refresh spinner is turned off in
        // onRefreshDataSuccess.
        swipeRefreshLayout.setRefreshListener(
                () -> {
                    //延迟500ms后刷新
                    new Handler().postDelayed((Runnable) this::onRequest, 500L);
                });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A single register maps VipProductionData to item_plan_list rows bound by
        // ProductionHolder. Retrying from the error state and scrolling to the end both go back to
        // the paging request.
        emptyRecyclerAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        emptyRecyclerAdapter.setOnLoadingAgainListener(view -> onRequest())
                .addRegister(new AbsSingleRecyclerRegister<VipProductionData>(R.layout.item_plan_list) {
                    @Override
                    public Class<? extends VipProductionData> getDataClass() {
                        return VipProductionData.class;
                    }

                    @Override
                    public BaseRecyclerHolder<VipProductionData> onCreateHolder(View root, int viewType) {
                        return new ProductionHolder(root, viewType);
                    }
                });
        emptyRecyclerAdapter.setLoadMoreListener(() -> loadMore());
        recyclerView.setAdapter(emptyRecyclerAdapter);
        // Group and blog group share a title and a create-serial empty action, and both load with
        // type 3. Plan loads with type 10 and guards its empty action with a permission check. Any
        // other value gets no request at all.
        switch (selectType) {
            case INT_TYPE_GROUP:
            case INT_TYPE_BLOG_GROUP:
                backTitleBar.setTitle(R.string.vip_add_production_select_group);
                emptyRecyclerAdapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
                    @Override
                    public void onClickMsg(int status, View v) {
                        // Lets a user with no works start a new serial. Coming back triggers
                        // onStart, which reloads the list.
                        CreateComicSerialActivity.createComicSerial(new ContextProxy(VipAddProductionActivity.this));
                    }
                });

                initRequest(3);
                break;
            case INT_TYPE_PLAN:
                backTitleBar.setTitle(R.string.vip_add_production_select_plan);
                emptyRecyclerAdapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
                    @Override
                    public void onClickMsg(int status, View v) {
                        showLoadingDialog();
                        // Permission check before plan creation. A user who is not super admin
                        // (is_super_admin other than 1) gets permission denied. A super admin with
                        // is_allow 1 opens the editor, and otherwise sees the allowed work count.
                        // The loading dialog is dismissed on both success and failure.
                        Request.build("?m=Api&c=Work&a=check_add_work_permiss")
                                .sendRequest(new RequestCallback(VipAddProductionActivity.this) {
                                    @Override
                                    protected void onSuccess(ApiResult apiResult) {
                                        VipAddProductionActivity.this.dismissLoadingDialog();
                                        CreatePlanPermissionBean createPlanPermissionBean = apiResult.getSuccess(CreatePlanPermissionBean.class);
                                        if (createPlanPermissionBean.getIs_super_admin() != 1) {
                                            CreateUtils.trace(this, "create plan but not super admin", GuGuContextUtil.getApplication().getString(R.string.error_permission_denied));
                                        } else {
                                            if (createPlanPermissionBean.getIs_allow() == 1) {
                                                EditPlanActivity.openCreate(VipAddProductionActivity.this);
                                            } else {
                                                CreateUtils.trace(this, "create plan but full count", GuGuContextUtil.getApplication().getString(R.string.plan_create_plan_fail, createPlanPermissionBean.getAllow_work_num()));
                                            }
                                        }
                                    }

                                    @Override
                                    protected void onFail(Exception e, String message) {
                                        VipAddProductionActivity.this.dismissLoadingDialog();
                                        CreateUtils.traceError(this, message, e);
                                    }
                                });
                    }
                });

                initRequest(10);
                break;
            default:
                break;
        }
    }


    /**
     * type serves both as the stamp put on items and as the branch selector: 3 loads share groups
     * and 10 loads share works. Any other value leaves listRequest unset. A new callback and rule
     * are created per call and bound to the new request.
     */
    private void initRequest(int type) {
        // Every empty refresh of this request shares this builder, so it is cleared after each
        // build. Without the clear, a second empty result would append the icon and text again.
        final HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        SingleTypeRefreshAndLoadMoreCallback<List<VipProductionData>> requestListener = new SingleTypeRefreshAndLoadMoreCallback<List<VipProductionData>>() {
            @Override
            protected void onRefreshDataSuccess(List<VipProductionData> vipProductionDataList) {
                // A refresh replaces the whole list. A non-empty page re-enables load more and
                // hides the empty view.
                emptyRecyclerAdapter.clearData();
                if (vipProductionDataList != null && vipProductionDataList.size() > 0) {
                    emptyRecyclerAdapter.addDataList(addTypeInData(vipProductionDataList, type));
                    emptyRecyclerAdapter.setLoadMoreEnable(true);
                    emptyRecyclerAdapter.cancelEmpty();
                } else {
                    // An empty first page turns paging off and shows a create prompt. It uses the
                    // same status value 2 as the click listeners set in onCreate, so tapping it
                    // runs that listener.
                    emptyRecyclerAdapter.setLoadMoreEnable(false);

                    if (type == INT_TYPE_BLOG_GROUP) {
                        htmlStringBuilder
                                .appendDrawable(R.drawable.btn_add_nor_24)
                                .appendSpace()
                                .appendStrRes(R.string.gugu_serialize_create);
                        emptyRecyclerAdapter.setEmpty(2, R.drawable.kzt_lz,
                                htmlStringBuilder.build(),
                                R.color.btn_select_fc6970_nor_999999,
                                R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                        emptyRecyclerAdapter.setEmptyBackgroundColor(R.color.white);
                        htmlStringBuilder.clear();
                    } else if(type == 10) {
                        htmlStringBuilder
                                .appendDrawable(R.drawable.btn_add_nor_24)
                                .appendSpace()
                                .appendStrRes(R.string.planning_edit_title_add);
                        emptyRecyclerAdapter.setEmpty(2, R.drawable.kzt_lz,
                                htmlStringBuilder.build(),
                                R.color.btn_select_fc6970_nor_999999,
                                R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                        emptyRecyclerAdapter.setEmptyBackgroundColor(R.color.white);
                        htmlStringBuilder.clear();
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<VipProductionData> vipProductionDataList) {
                // Further pages are stamped and appended, and finishLoadMore lets the next scroll
                // request another page.
                emptyRecyclerAdapter.addDataList(addTypeInData(vipProductionDataList, type));
                emptyRecyclerAdapter.notifyDataSetChanged();
                emptyRecyclerAdapter.finishLoadMore();
            }

            @Override
            protected void onNoMoreData() {
                // Reached when isNoMoreData holds. Loading more stays off until a later refresh
                // returns a non-empty page.
                emptyRecyclerAdapter.setLoadMoreEnable(false);
            }
        };
        requestListener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<VipProductionData>>() {
            @Override
            public List<VipProductionData> parseToTargetData(ApiResult apiResult) {
                // Items are read from the "list" field of the success payload.
                return apiResult.getSuccessList(
                        new TypeToken<List<VipProductionData>>() {
                        }.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<VipProductionData> vipProductionDataList) {
                // By this rule only a null or empty page counts as the end; a partly filled page
                // does not.
                return vipProductionDataList == null ||
                        vipProductionDataList.size() == 0;
            }
        });
        if (type == INT_TYPE_BLOG_GROUP) {
            // Both lists use pages of 10 and differ only in endpoint and setMethod value.
            listRequest = new PagingRequest(this, "?m=Api&c=ShareObj&a=get_share_group_list")
                    .setPageSize(10)
                    .setMethod(1)//加载贴吧作品
                    .setListener(requestListener);
        } else if (type == 10) {
            listRequest = new PagingRequest(this, "?m=Api&c=ShareObj&a=get_share_work_list")
                    .setPageSize(10)
                    .setMethod(0)//加载规划
                    .setListener(requestListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so the list reloads from the first page after a
        // serial or plan is created elsewhere. The empty view is reset to status 0 first.
        emptyRecyclerAdapter.setEmpty(0, 0, 0);

        onRequest();
    }

    /**
     * Only the three known select types refresh. Anything else shows empty status 1 without a
     * network call.
     */
    private void onRequest() {
        switch (selectType) {
            case INT_TYPE_GROUP:
            case INT_TYPE_PLAN:
            case INT_TYPE_BLOG_GROUP:
                if (listRequest != null) {
                    listRequest.refresh();
                }
                break;
            default:
                emptyRecyclerAdapter.setEmpty(1, 0, 0);
                break;
        }
    }

    private void loadMore() {
        if (listRequest != null) {
            listRequest.loadMore();
        }
    }


    /**
     * Stamps items in place and returns the same list, so the adapter holds the caller's objects
     * carrying the type.
     */
    private List<VipProductionData> addTypeInData(List<VipProductionData> data, int type) {
        for (VipProductionData item : data) {
            item.setType(type);
        }
        return data;
    }

    /**
     * Binds one row and turns a tap into the activity's result.
     */
    private class ProductionHolder extends BaseRecyclerHolder<VipProductionData> implements View.OnClickListener {

        /*左边缩略图*/
        private SimpleDraweeView sdvImg;
        /*标题*/
        private TextView tvTitle;
        /*创建时间或作者*/
        private TextView tvTime;

        public ProductionHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvImg = (SimpleDraweeView) getView(R.id.sdv_cover);
            tvTitle = (TextView) getView(R.id.tv_plan_title);
            tvTime = (TextView) getView(R.id.tv_views_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(VipProductionData data) {
            super.setData(data);
            sdvImg.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
            tvTitle.setText(data.getObj_title());
            // Clears any compound drawables coming from the reused plan-list layout or an earlier
            // binding.
            tvTime.setCompoundDrawables(null, null, null, null);
            // Type 3 rows show the creation time and type 10 rows show the owner. Other types set
            // no text here.
            if (data.getType() == INT_TYPE_BLOG_GROUP) {
                tvTime.setText(data.getObj_created());
            } else if (data.getType() == 10) {
                tvTime.setText(data.getObj_owner());
            }


        }


        @Override
        public void onClick(View v) {
            if (getData() == null) {
                return;
            }

            // Items with disable 1 are not returned. The group and blog-group screens explain why
            // with different messages, while the plan screen shows nothing.
            if (getData().getDisable() == 1
                    ) {
                switch (selectType) {
                    case INT_TYPE_GROUP:
                        CreateUtils.trace(VipAddProductionActivity.this, "ProductionHolder onClickNext() 该作品正在参加比赛，无法添加", getString(R.string.vip_add_production_with_match));
                        break;
                    case INT_TYPE_BLOG_GROUP:
                        CreateUtils.trace(VipAddProductionActivity.this, "ProductionHolder onClickNext() 该作品正在参加比赛，无法发布", getString(R.string.vip_add_production_with_match_in_blog));
                        break;
                    default:
                        break;
                }
            } else {
                // The selected item is copied into an AddBlogProduction, the type callers unpack
                // from the result intent.
                AddBlogProduction addBlogProduction = AddBlogProduction.clone(getData());
                Intent data = new Intent();
                data.putExtra(STR_KEY_SELECT_PRODUCTION_DATA, addBlogProduction);
                VipAddProductionActivity.this.setResult(RESULT_OK, data);
                VipAddProductionActivity.this.finish();
            }
        }
    }
}
