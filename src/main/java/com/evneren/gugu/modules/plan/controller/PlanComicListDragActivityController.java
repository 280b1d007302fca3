/*
 * Opens a back-title-bar container activity whose body is PlanComicListDragFragment for one plan
 * id, passed along as an int extra and then a fragment argument. The title bar shows an "order by"
 * action, and each tap posts a DragClickEvent on the default EventBus for whichever subscriber
 * handles it. When the controller is destroyed, it posts a RecruitmentPlan with its refresh flag
 * set, so listeners can reload plan details.
 */
package com.evneren.gugu.modules.plan.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.plan.event.DragClickEvent;
import com.evneren.gugu.modules.plan.fragment.PlanComicListDragFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 策划拖动排序
 * PlanComicListDragActivityController
 */

public class PlanComicListDragActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    /**
     * Key used both for the intent extra and for the fragment argument bundle.
     */
    public static final String KEY_PLAN_ID = "KEY_PLAN_ID";

    public static void open(Context context, int planId) {
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        intent.putExtra(KEY_PLAN_ID, planId);
        ControllerBuilder.attachControllerToIntent(intent, PlanComicListDragActivityController.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        super.setViewHandler(viewHandler);
        // The action text view is shown only for this controller, since setViewHandler is where
        // the container hands over its views.
        viewHandler.getTvTitleAction().setText(R.string.orderby);
        viewHandler.getTvTitleAction().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickAction() {
        super.onClickAction();
        EventBus.getDefault().post(new DragClickEvent());
    }

    @Override
    public Fragment getContainerFragment() {
        Bundle args = new Bundle();
        // An intent without the extra yields plan id 0 for the fragment.
        args.putInt(KEY_PLAN_ID,viewHandler.getActivity().getIntent().getIntExtra(KEY_PLAN_ID,0));
        return PlanComicListDragFragment.newInstance(args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted as an event object, not as real plan data; only the refresh flag is set.
        RecruitmentPlan plan = new RecruitmentPlan();
        //需要刷新父类详情
        plan.setRefresh(true);
        EventBus.getDefault().post(plan);
    }

    @Override
    public int getTitleBarText() {
        return R.string.plan_comic_list_drag_activity_title;
    }
}
