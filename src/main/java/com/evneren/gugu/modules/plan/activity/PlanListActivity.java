/*
 * Opens a list of a club's plans in one of three modes (inside, outside or choosing), selected by
 * the controller class the static opener attaches to the intent. Every opener stores the club id.
 * The inside and outside openers also set a page name, and their four-argument forms add a
 * magazine id and a member type. onCreate builds a PlanListActivityView, has ControllerBuilder
 * construct the attached controller with that view and the club id, and registers the controller
 * for lifecycle callbacks.
 */
package com.evneren.gugu.modules.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.plan.controller.AbsPlanListController;
import com.evneren.gugu.modules.plan.controller.PlanListChooseController;
import com.evneren.gugu.modules.plan.controller.PlanListForInsideController;
import com.evneren.gugu.modules.plan.controller.PlanListForOutsideController;
import com.evneren.gugu.modules.plan.view.PlanListActivityView;

/**
 * 策划列表
 */

public class PlanListActivity extends BaseActivity {

    /**
     * The inside and outside openers differ only in the controller class and the page-name value,
     * which getPageName later reports.
     */
    public static void openPlanListForInside(Activity activity, String clubId) {
        Intent intent = new Intent(activity, PlanListActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, PlanListForInsideController.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_page_name", "4hystzyqh");
        activity.startActivity(intent);
    }

    public static void openPlanListForOutside(Activity activity, String clubId) {
        Intent intent = new Intent(activity, PlanListActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, PlanListForOutsideController.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_page_name", "2zmstzyqh");
        activity.startActivity(intent);
    }

    /**
     * As the two-argument forms, also carrying the club's magazine id and the user's member type.
     */
    public static void openPlanListForInside(Activity activity, String clubId, String magazineId, int memberTypeId) {
        Intent intent = new Intent(activity, PlanListActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, PlanListForInsideController.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_magazine_id", magazineId);
        intent.putExtra("extra_member_type_id", memberTypeId);
        intent.putExtra("extra_page_name", "4hystzyqh");
        activity.startActivity(intent);
    }

    public static void openPlanListForOutside(Activity activity, String clubId, String magazineId, int memberTypeId) {
        Intent intent = new Intent(activity, PlanListActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, PlanListForOutsideController.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_magazine_id", magazineId);
        intent.putExtra("extra_member_type_id", memberTypeId);
        intent.putExtra("extra_page_name", "2zmstzyqh");
        activity.startActivity(intent);
    }


    /**
     * Started for a result with request code 1009, which the calling activity must match when it
     * handles the result.
     */
    public static void openPlanChooser(Activity activity, String clubId) {
        // 选择策划案
        Intent intent = new Intent(activity, PlanListActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, PlanListChooseController.class);
        intent.putExtra("extra_club_id", clubId);
        activity.startActivityForResult(intent, 1009);
    }

    private PlanListActivityView view;

    private AbsPlanListController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = new PlanListActivityView(this);
        // The controller is constructed from the class stored in the intent and is given the view
        // and the club id; a missing club id reaches it as null.
        controller = ControllerBuilder.create(getIntent(), PlanListActivityView.class, String.class).build(view, getIntent().getStringExtra("extra_club_id"));
        addActivityLife(controller);
    }

    @Override
    public String getPageName() {
        // Returns the name set by the opener, or null for the chooser, which sets none.
        return getIntent().getStringExtra("extra_page_name");
    }
}
