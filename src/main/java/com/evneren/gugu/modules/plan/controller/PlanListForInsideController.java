/*
 * Sets up the plan list screen for entry from inside the app. The constructor shows the post-plan,
 * create, message-count and footer views and hides the top icon. Each refresh also sends
 * planPermissionApi's request. Tapping a plan whose work status is 2 shows the disabled message;
 * any other status opens ComicProjectActivity for the work id.
 */
package com.evneren.gugu.modules.plan.controller;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.plan.view.PlanListActivityView;
import com.evneren.lib.core.common.StringUtils;

/**内部点击进入的控制器
 */
public class PlanListForInsideController extends AbsPlanListController {

    public PlanListForInsideController(PlanListActivityView viewHolder, String planTitle) {
        super(viewHolder, planTitle);
        viewHolder.setShowPostPlan(true);
        viewHolder.setShowTopIcon(false);
        viewHolder.setShowCreateBtn(true);
        viewHolder.setShowMsgCount(true);
        viewHolder.setShowFoot(true);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        planPermissionApi.sendRequest();
    }

    @Override
    public void onClickPlan(PlanBean planBean) {
        if(planBean.getWork_status() == 2){
            CreateUtils.trace(this, "plan disable", GuGuContextUtil.getApplication().getString(R.string.plan_disable));
        } else{
            // When isUnsetID reports the new-comment count as unset, the project opens plainly;
            // otherwise the extra argument 5 is passed. parseInt throws NumberFormatException if
            // the work id is not numeric.
            if(StringUtils.isUnsetID(planBean.getComment_num_new())){
                ComicProjectActivity.open(viewHolder.getActivity(), Integer.parseInt(planBean.getWork_id()));
            } else {
                ComicProjectActivity.open(viewHolder.getActivity(), Integer.parseInt(planBean.getWork_id()),  5);
            }
        }
    }
}
