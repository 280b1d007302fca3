/*
 * Drives a refresh and load-more list of comics that can be added to a plan. Refresh and load-more
 * calls go to GetUsableComicListApi, and results return through its interface callbacks, which
 * update mDataList and the adapter. A PlanListComicItem posted on EventBus selects a comic. The
 * plan id is read from the host activity's intent and passed to AddWorkComicApi. On success that
 * closes the activity and posts a refresh RecruitmentPlan. Position 0 is drawn as a title row, and
 * every other position as a comic card.
 */
package com.evneren.gugu.modules.plan.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.api.AddWorkComicApi;
import com.evneren.gugu.modules.plan.api.GetUsableComicListApi;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;
import com.evneren.gugu.modules.plan.widget.PlanItemView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取可用的漫作列表Controller
 */

public class GetUsableComicListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<PlanListComicItem> implements GetUsableComicListApi.IGetUsableComicListApi,
        AddWorkComicApi.IAddWorkComicApi{

    /**
     * Both API objects need the activity from mViewHandler, so they are created in onCreateApi
     * rather than in the constructor.
     */
    private GetUsableComicListApi mGetUsableComicListApi;
    private AddWorkComicApi mAddWorkComicApi;

    public GetUsableComicListController(Fragment fragment) {
        super(fragment);
    }

    private void onCreateApi() {
        mGetUsableComicListApi = new GetUsableComicListApi(mViewHandler.getActivity(), this);
        mAddWorkComicApi = new AddWorkComicApi(mViewHandler.getActivity(), this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Either onActivityCreated or onRefresh may run first, so both check and create the APIs
        // on demand.
        if(mGetUsableComicListApi == null || mAddWorkComicApi == null) {
            onCreateApi();
        }
        ((RefreshAndLoadMoreFragment)getFragment()).getPtrrView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
        // Registration is needed for onClickComic to receive events and is undone in onDestroy.
        EventBus.getDefault().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        switch (viewType) {
            case TYPE_ITEM_TITLE:
                return new ComicTitleHolder(view);
            default:
                return new ComicHolder(view);
        }
    }

    @Override
    public void onRefresh() {
        mViewHandler.setEmptyViewLoading(0, 0);
        // Pull-to-refresh is disabled before the request is sent.
        mViewHandler.setRefreshEnable(false);
        if(mGetUsableComicListApi == null || mAddWorkComicApi == null) {
            onCreateApi();
        }
        mGetUsableComicListApi.refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickComic(PlanListComicItem planListComicItem) {
        // Items that are null or have comic_id 0 are ignored. A missing plan id extra gives 0, and
        // both ids are sent as strings.
        if(planListComicItem != null && planListComicItem.getComic_id() != 0) {
            Intent intent = mViewHandler.getActivity().getIntent();
            int planId = intent.getIntExtra(GetUsableComicListActivityController.KEY_PLAN_ID, 0);
            mAddWorkComicApi.initData(planId + "", planListComicItem.getComic_id() + "");
        }
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public void onLoadMore() {
        // This relies on the APIs already existing from onActivityCreated or onRefresh.
        mGetUsableComicListApi.loadMoreList();
    }

    @Override
    public void onRefreshSuccess(List<PlanListComicItem> planListComicItems) {
        // A refresh replaces the whole list. If the result is empty, the empty view shows the
        // comic placeholder and the no-data text.
        mDataList.clear();
        mDataList.addAll(planListComicItems);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        if(mDataList.size() <= 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.gugu_datanull_bottom_text);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<PlanListComicItem> planListComicItems) {
        // Load-more appends to the existing list instead of replacing it.
        mDataList.addAll(planListComicItems);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onNoMoreData() {
        // Turns off load-more once the API reports that no further pages exist.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String errMessage) {
        CreateUtils.trace(this, "load more comic club fail", fragment.getString(R.string.h5_load_failed));
        // Both finish calls run because a failure can come from either a refresh or a load-more.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onAddWorkComicApiSuccess() {
        // After a comic is added, the screen closes and a refresh event tells subscribers to
        // reload the plan.
        mViewHandler.getActivity().finish();
        RecruitmentPlan recruitmentPlan = new RecruitmentPlan();
        recruitmentPlan.setRefresh(true);
        EventBus.getDefault().post(recruitmentPlan);
    }

    @Override
    public void onAddWorkComicApiError() {

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 takes the title view type; every other position is a comic item.
        if (position == 0) {
            return TYPE_ITEM_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * These values link getItemViewType, getItemHolder and getItemLayoutRes.
     */
    public final int TYPE_ITEM_TITLE = 0;
    public final int TYPE_ITEM = 1;

    @Override
    public int getItemLayoutRes(int viewType) {
        if (viewType == TYPE_ITEM_TITLE) {
            return R.layout.item_title;
        }
        return R.layout.recyclerview_plan_list_comic_item;
    }

    private class ComicHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlanListComicItem> {

        private PlanItemView planItemView;

        public ComicHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PlanListComicItem planListComicItem) {
            // The item is stored as the view's tag, and the root view is cast to PlanItemView, so
            // the item layout's root must be a PlanItemView.
            itemView.setTag(planListComicItem);

            planItemView = (PlanItemView) itemView;
            planItemView.setStyleView(2, planListComicItem);
        }
    }

    private class ComicTitleHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlanListComicItem> {

        private TextView textViewTitle;

        public ComicTitleHolder(View itemView) {
            super(itemView);
            // The title layout's root must be a TextView for this cast to work.
            textViewTitle = (TextView) itemView;
        }

        @Override
        public void setData(PlanListComicItem planListComicItem) {
            // The title text and style are fixed, and the bound item is ignored.
            textViewTitle.setText(R.string.planning_get_usable_comic_item_title);
            textViewTitle.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_222222));
            textViewTitle.setTextSize(14);
            textViewTitle.setBackgroundResource(R.color.color_ffffff);
            textViewTitle.setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(12) ,0);
            // The cast requires RecyclerView layout params; width and height are changed on the
            // existing params object.
            RecyclerView.LayoutParams layoutParams= (RecyclerView.LayoutParams) textViewTitle.getLayoutParams();
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        }
    }
}
