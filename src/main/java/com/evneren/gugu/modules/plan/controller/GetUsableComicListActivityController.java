/*
 * Opens a title-bar container activity that hosts a refreshable list fragment driven by
 * GetUsableComicListController, passing the plan id in the launch intent. When the screen is
 * destroyed it posts a RecruitmentPlan event with refresh set.
 */
package com.evneren.gugu.modules.plan.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取可用的漫作列表Controller
 */

public class GetUsableComicListActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public final static String KEY_PLAN_ID = "KEY_PLAN_ID";

    public static void open(Context context, int planId) {
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        // The plan id is stored as an int extra; GetUsableComicListController reads it back with
        // getIntExtra and a default of 0.
        intent.putExtra(KEY_PLAN_ID, planId);
        ControllerBuilder.attachControllerToIntent(intent, GetUsableComicListActivityController.class);
        context.startActivity(intent);
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(GetUsableComicListController.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whether or not a comic was added, so EventBus subscribers of
        // RecruitmentPlan can reload.
        RecruitmentPlan recruitmentPlan = new RecruitmentPlan();
        recruitmentPlan.setRefresh(true);
        EventBus.getDefault().post(recruitmentPlan);
    }

    @Override
    public int getTitleBarText() {
        return R.string.planning_get_usable_comic_title;
    }
}
