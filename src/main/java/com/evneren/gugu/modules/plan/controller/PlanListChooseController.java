/*
 * Lets the user pick a plan from the list and hand it back to the calling activity. The
 * constructor sets which view parts show, permissions are requested again on each restart, and
 * tapping an allowed plan returns it and closes the screen.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.plan.view.PlanListActivityView;

public class PlanListChooseController extends AbsPlanListController {

    public PlanListChooseController(PlanListActivityView viewHandler, String mPlanType) {
        super(viewHandler, mPlanType);

        viewHandler.setShowPostPlan(false);
        viewHandler.setShowTopIcon(false);
        viewHandler.setShowCreateBtn(true);
        viewHandler.setShowMsgCount(false);
        viewHandler.setShowFoot(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Sending planPermissionApi again on every restart refreshes permissions when the user
        // comes back to this screen.
        planPermissionApi.sendRequest();
    }

    @Override
    public void onClickPlan(PlanBean mPlan) {
        // A plan with work status 2 only shows the plan_disable message. Any other status is
        // returned under "extra_data" with RESULT_OK.
        if (mPlan.getWork_status() == 2) {
            CreateUtils.trace(this, "plan disable", GuGuContextUtil.getApplication().getString(R.string.plan_disable));
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_data", mPlan);
            viewHolder.getActivity().setResult(Activity.RESULT_OK, intent);
            viewHolder.getActivity().finish();
        }
    }
}
