/*
 * Sets up the character editor for adding a new character: no delete button, add-specific title
 * and finish labels, and a head section that shows example avatar and settings instead of owner
 * details.
 */
package com.evneren.gugu.modules.plan.controller;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.plan.view.EditPlanCharacterActivityView;

public class CreatePlanCharacterController extends AbsEditPlanCharacterController {

    public CreatePlanCharacterController(EditPlanCharacterActivityView view, String roleID, String clubID) {
        super(view, roleID, clubID);
        view.setTitleBar(GuGuContextUtil.getApplication().getString(R.string.plan_add_character))
                .setShowDeleteBtn(false)
                .setFinishBtn(GuGuContextUtil.getApplication().getString(R.string.plan_finish_add))
                .initHead();
    }

    @Override
    public void onInitHeadContent() {
        // No existing character is involved here, so the added-user row and the use button are
        // hidden.
        viewHolder.setShowAddedUser(false)
                .setShowIWantUseBtn(false)
                .setShowAvatarExample(true)
                .setShowSettingExample(true);
    }
}
