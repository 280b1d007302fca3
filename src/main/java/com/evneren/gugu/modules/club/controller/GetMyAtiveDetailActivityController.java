/*
 * Opens the active-detail list inside the generic container activity that has a back title bar.
 * open() puts this controller's class on the intent, and the container then asks it for the
 * fragment to host and the title text. The hosted fragment is driven by
 * GetMyActiveDetailController.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class GetMyAtiveDetailActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    public static void open(Context context){
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        // The container activity reads this class back from the intent to find its content and
        // title.
        ControllerBuilder.attachControllerToIntent(intent, GetMyAtiveDetailActivityController.class);
        context.startActivity(intent);
    }


    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(GetMyActiveDetailController.class);
    }

    @Override
    public int getTitleBarText() {
        return R.string.contribution_comic_club_activity_header_details;
    }
}
