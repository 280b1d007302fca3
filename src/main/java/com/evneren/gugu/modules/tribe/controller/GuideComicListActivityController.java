/*
 * Opens a title-bar container screen for a comic list and hands its group id, type and tutor id to
 * the list fragment: `open` stores them as intent extras, and getContainerFragment copies them
 * under the same keys into the fragment's arguments.
 */
package com.evneren.gugu.modules.tribe.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class GuideComicListActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Activity activity, String groupId, int type, String tutorId) {
        Intent intent = new Intent(activity, BackTitleBarContainerActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("type", type);
        intent.putExtra("tutorId", tutorId);
        ControllerBuilder.attachControllerToIntent(intent, GuideComicListActivityController.class);
        // Started for a result with request code 1017, which the caller's onActivityResult
        // receives when this screen finishes.
        activity.startActivityForResult(intent, 1017);
    }

    @Override
    public int getTitleBarText() {
        // A missing type reads as 0, so it gets the submit_homework title like an explicit 0; any
        // other type gets the guide list title.
        return viewHandler.getActivity().getIntent().getIntExtra("type", 0) == 0 ? R.string.submit_homework : R.string.activity_guide_comic_list_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }

    @Override
    public Fragment getContainerFragment() {
        Bundle args = new Bundle();
        args.putString("groupId", viewHandler.getActivity().getIntent().getStringExtra("groupId"));
        // The same default of 0 applies here, so the fragment always receives a type.
        args.putInt("type", viewHandler.getActivity().getIntent().getIntExtra("type", 0));
        args.putString("tutorId", viewHandler.getActivity().getIntent().getStringExtra("tutorId"));

        return RefreshAndLoadMoreFragment.newInstance(GuideComicListFragmentController.class, args);
    }
}
