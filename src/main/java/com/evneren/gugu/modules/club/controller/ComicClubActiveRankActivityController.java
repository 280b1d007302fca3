package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.ComicClubActiveRankFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

/**
 * Opens the club activity ranking screen through the shared back-title-bar container activity.
 * open attaches this controller class and stores the club id under the "extra_id" extra. The
 * container then shows the fragment returned by getContainerFragment, with its title taken from a
 * string resource.
 */
public class ComicClubActiveRankActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {


    public static void open(Context context, String clubId) {
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        intent.putExtra("extra_id", clubId);
        ControllerBuilder.attachControllerToIntent(intent, ComicClubActiveRankActivityController.class);
        context.startActivity(intent);
    }

    @Override
    public Fragment getContainerFragment() {
        // Unlike the shop record screen, no arguments bundle is passed; the club id is available
        // only as an intent extra on the activity.
        return ComicClubActiveRankFragment.newInstance();
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_comic_club_active_rank_title;
    }
}
