/*
 * Hosts creating or editing a character within a plan. The two open methods attach either
 * CreatePlanCharacterController or EditPlanCharacterController to the intent and launch from a
 * fragment for result, with 1013 for create and 1011 for edit. onCreate builds the view first,
 * then builds the attached controller with the view, the character ID and the plan ID; a missing
 * character ID becomes "0". A back press goes to the controller first and falls back to the
 * default only when the controller returns false.
 */
package com.evneren.gugu.modules.plan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.plan.controller.AbsEditPlanCharacterController;
import com.evneren.gugu.modules.plan.controller.CreatePlanCharacterController;
import com.evneren.gugu.modules.plan.controller.EditPlanCharacterController;
import com.evneren.gugu.modules.plan.view.EditPlanCharacterActivityView;

public class EditPlanCharacterActivity extends BaseActivity {

    /**
     * Its concrete type comes from the class attached to the intent, so both create and edit flows
     * share this activity.
     */
    private AbsEditPlanCharacterController controller;
    private EditPlanCharacterActivityView view;

    /**
     * 创建人物
     *
     * @param fragment fragment
     * @param planId   企划ID
     */
    public static void openCreateCharacter(Fragment fragment, String planId) {
        Intent intent = new Intent(fragment.getActivity(), EditPlanCharacterActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, CreatePlanCharacterController.class);
        intent.putExtra("extra_plan_id", planId);
        fragment.startActivityForResult(intent, 1013);
    }

    /**
     * 编辑人物
     *
     * @param fragment    fragment
     * @param planId      企划ID
     * @param characterId 人物ID
     */
    public static void openEditCharacter(Fragment fragment, String planId, String characterId) {
        Intent intent = new Intent(fragment.getActivity(), EditPlanCharacterActivity.class);
        intent.putExtra("extra_character_id", characterId);
        intent.putExtra("extra_plan_id", planId);
        ControllerBuilder.attachControllerToIntent(intent, EditPlanCharacterController.class);
        fragment.startActivityForResult(intent, 1011);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built before the controller because it is passed into the controller's
        // constructor.
        view = new EditPlanCharacterActivityView(this);
        String planId = getIntent().getStringExtra("extra_plan_id");
        String characterId = getIntent().getStringExtra("extra_character_id");
        // The create flow puts no character ID, so it reaches the controller as "0".
        if (TextUtils.isEmpty(characterId)) {
            characterId = "0";
        }
        // The argument types declared here (view, String, String) must match the controller's
        // constructor, and the values follow that order: view, characterId, planId.
        controller = (AbsEditPlanCharacterController) ControllerBuilder.create(getIntent(), EditPlanCharacterActivityView.class, String.class, String.class)
                .build(view, characterId, planId);
        addActivityLife(controller);
    }

    @Override
    public void onBackPressed() {
        // A true return means the controller handled back itself, so the activity stays open.
        if (!controller.onBackPressed()) {
            super.onBackPressed();
        }
    }

}
