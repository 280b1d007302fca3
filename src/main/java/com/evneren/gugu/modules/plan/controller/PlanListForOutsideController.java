/*
 * Sets up the plan list screen for entry from outside. It hides the post-plan, create and
 * message-count views, shows the top icon and leaves the footer untouched. Tapping a plan whose
 * work status is 2 shows the disabled message; any other status opens ComicProjectReadActivity
 * with the work id parsed as an int.
 */
package com.evneren.gugu.modules.plan.controller;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.plan.view.PlanListActivityView;

/**外部点击进入的控制器
 */
public class PlanListForOutsideController extends AbsPlanListController {

    public PlanListForOutsideController(PlanListActivityView viewHolder, String planTitle) {
        super(viewHolder, planTitle);
        viewHolder.setShowPostPlan(false);
        viewHolder.setShowTopIcon(true);
        viewHolder.setShowCreateBtn(false);
        viewHolder.setShowMsgCount(false);
    }

    @Override
    public void onClickPlan(PlanBean planBean) {
        if(planBean.getWork_status() == 2){
            CreateUtils.trace(this, "plan disable", GuGuContextUtil.getApplication().getString(R.string.plan_disable));
        } else{
            ComicProjectReadActivity.open(viewHolder.getActivity(), Integer.parseInt(planBean.getWork_id()));
        }

    }
}
