/*
 * Loads a club's plan list page by page into the view's adapter and reacts to the activity
 * lifecycle to keep that list current. The constructor wires a paged list request and a permission
 * request to their callbacks. The list callback clears or extends the adapter and switches
 * load-more and the empty state. The permission callback caches its result in
 * createPlanPermissionBean, which then gates onCreatePlan and feeds getLevel and getCreateCount.
 * Submitting a plan through onPostPlan triggers another refresh when the request succeeds.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.LoadingCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.module.club.ComicClubUpdateActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.activity.EditPlanActivity;
import com.evneren.gugu.modules.plan.model.CreatePlanPermissionBean;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.plan.view.PlanListActivityView;

import java.util.List;

/**
 * 策划案列表
 */
public class AbsPlanListController extends AbsActivityLife{
    /**
     * Shared with subclasses; the constructor registers this controller with it, so the view can
     * call back into onRefresh, onLoadMore and the other handlers.
     */
    protected PlanListActivityView viewHolder;
    protected String clubID;
    private PagingRequest planListApi;
    protected Request planPermissionApi;
    /**
     * Stays null until the permission request succeeds; several methods fall back to defaults
     * while it is null.
     */
    protected CreatePlanPermissionBean createPlanPermissionBean;
    /**
     * Created lazily on the first onPostPlan call and reused after that.
     */
    private Request planPostApi;


    public AbsPlanListController(PlanListActivityView viewHolder, String clubID) {
        this.viewHolder = viewHolder;
        this.viewHolder.setController(this);
        this.clubID = clubID;
        // A refresh replaces the whole adapter content, while load-more appends to it; both
        // callbacks receive the list parsed by the rule set below.
        SingleTypeRefreshAndLoadMoreCallback<List<PlanBean>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<PlanBean>>() {
            @Override
            protected void onRefreshDataSuccess(List<PlanBean> data) {
                AbsPlanListController.this.viewHolder.getAdapter().clearData();
                // A null or empty first page turns off load-more and shows an empty state; any
                // data turns load-more back on after an earlier empty result.
                if (data != null && data.size() > 0) {
                    AbsPlanListController.this.viewHolder.getAdapter().addDataList(data);
                    AbsPlanListController.this.viewHolder.getAdapter().setLoadMoreEnable(true);
                    AbsPlanListController.this.viewHolder.getAdapter().cancelEmpty();
                } else {
                    AbsPlanListController.this.viewHolder.getAdapter().setLoadMoreEnable(false);
                    AbsPlanListController.this.viewHolder.getAdapter().setEmpty(2, 0, 0);
                }
                // Runs on both branches so the pull-to-refresh indicator stops whether or not data
                // came back.
                AbsPlanListController.this.viewHolder.setRefreshing(false);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<PlanBean> data) {
                AbsPlanListController.this.viewHolder.getAdapter().addDataList(data);
                AbsPlanListController.this.viewHolder.getAdapter().notifyDataSetChanged();
                AbsPlanListController.this.viewHolder.getAdapter().finishLoadMore();

            }

            @Override
            protected void onNoMoreData() {
                AbsPlanListController.this.viewHolder.getAdapter().setLoadMoreEnable(false);
            }
        };
        // The rule reads the "list" field of a successful result, and decides when paging is
        // finished.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<PlanBean>>() {
            @Override
            public List<PlanBean> parseToTargetData(ApiResult result) {
                return result.getSuccessList(new TypeToken<List<PlanBean>>(){}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<PlanBean> data) {
                // planListApi is assigned only after this rule is built, but the rule runs only
                // once responses arrive. With a page size of 10, a page of 7 items or a null page
                // ends paging; exactly 10 items allows another load.
                return data == null || data.size() < planListApi.getPageSize();
            }
        });
        // Page size must stay consistent with isNoMoreData, which compares each page's length
        // against it.
        planListApi = new PagingRequest(viewHolder.getActivity(), "?m=Api&c=Work&a=get_work_list")
                .setPageSize(10)
                .addUrlParams("club_id", clubID)
                .setListener(callback);
        planPermissionApi = Request.build("?m=Api&c=Work&a=check_add_work_permiss").setRequestCallback(new RequestCallback(viewHolder.getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // The cached bean is also what onCreatePlan checks, so a second tap on create
                // works from this result.
                createPlanPermissionBean = result.getSuccess(CreatePlanPermissionBean.class);
                AbsPlanListController.this.viewHolder.setLevelAndCreateCount(createPlanPermissionBean.getClub_level(), createPlanPermissionBean.getAllow_work_num());
            }

            @Override
            protected void onFail(Exception e, String msg) {
                CreateUtils.traceError(this, msg, e);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is asynchronous, so the empty state set on the next line shows until the
        // refresh callback replaces it.
        onRefresh();
        viewHolder.getAdapter().setEmpty(0, 0, 0);
    }

    @Override
    public void onRestart() {
        // Reloads from the first page each time the activity comes back to the foreground.
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1010 triggers a reload; other results are
        // ignored.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            viewHolder.setRefreshing(true);
            onRefresh();
        }

    }

    @Override
    public boolean onBackPressed() {
        viewHolder.getActivity().finish();
        return true;
    }

    public void onRefresh() {
        planListApi.refresh();
    }

    public void onLoadMore() {
        planListApi.loadMore();
    }

    public void onClickPlan(PlanBean model) {

    }

    public void onClubUpgrade() {
        ComicClubUpdateActivity.open(viewHolder.getActivity());
    }

    /**
     * Returns 1 until the permission data has loaded.
     */
    public int getLevel() {
        if (createPlanPermissionBean != null) {
            return createPlanPermissionBean.getClub_level();
        }
        return 1;
    }

    /**
     * Returns 1 until the permission data has loaded.
     */
    public int getCreateCount() {
        if (createPlanPermissionBean != null) {
            return createPlanPermissionBean.getAllow_work_num();
        }
        return 1;
    }

    /**
     * Without cached permissions this only sends the permission request; the editor is not opened
     * until a later call finds the data loaded.
     */
    public void onCreatePlan() {
        if (createPlanPermissionBean != null) {
            // Both checks must pass: the user must be a super admin, and the allowed count must
            // not be used up. Each failure reports a message and stops.
            if (createPlanPermissionBean.getIs_super_admin() != 1) {
                CreateUtils.trace(this, "create plan but not super admin", GuGuContextUtil.getApplication().getString(R.string.error_permission_denied));
                return;
            }
            if (createPlanPermissionBean.getIs_allow() != 1) {
                CreateUtils.trace(this, "create plan but full count", GuGuContextUtil.getApplication().getString(R.string.plan_create_plan_fail, createPlanPermissionBean.getAllow_work_num()));
                return;
            }
            // The super-admin check above has already passed, so this always stores 1.
            Settings.setComicClubPost(createPlanPermissionBean.getIs_super_admin() == 1 ? 1 : 0);
           EditPlanActivity.openCreate(viewHolder.getActivity());
        } else {
            planPermissionApi.sendRequest();
        }
    }

    public void onPostPlan(final PlanBean planBean) {
        if (planPostApi == null) {
            // The callback refreshes the list on success, so a submitted plan's new state shows
            // without a manual pull.
            planPostApi = Request.build("?m=Api&c=Work&a=submit_work").setRequestCallback(new LoadingCallback(viewHolder.getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    CreateUtils.trace(this, "post plan success!", GuGuContextUtil.getApplication().getString(R.string.magazine_apply));
                    viewHolder.setRefreshing(true);
                    onRefresh();
                }

                @Override
                protected void onFail(Exception e, String msg) {

                }
            }).setMethod(1);
        }
        // Adds the work id and sends the request again on each call, because the request object is
        // shared across calls.
        planPostApi.addBodyParams("work_id", planBean.getWork_id()).sendRequest();
    }
}
