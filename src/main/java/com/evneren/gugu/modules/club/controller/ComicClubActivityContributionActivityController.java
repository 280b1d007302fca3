/*
 * Opens the back-title-bar container Activity with this controller attached to its Intent. That
 * screen shows the title from getTitleBarText and a RefreshAndLoadMoreFragment driven by
 * ComicClubActivityContributionController.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class ComicClubActivityContributionActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Context context){
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        // Attaching the controller class to the Intent is what tells the generic container which
        // controller to run.
        ControllerBuilder.attachControllerToIntent(intent, ComicClubActivityContributionActivityController.class);
        context.startActivity(intent);
    }

    @Override
    public int getTitleBarText() {
        return R.string.task_comic_club_active_today_honor;
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(ComicClubActivityContributionController.class);
    }
}
