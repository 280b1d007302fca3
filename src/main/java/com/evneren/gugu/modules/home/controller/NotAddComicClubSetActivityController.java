/*
 * Opens the daily-follow screen that is shown when no comic club is followed. It starts the shared
 * back-title-bar container activity with this controller attached to the intent. The container
 * then takes its body from NotAddComicClubSetFragment.newInstance() and its title from a string
 * resource.
 */
package com.evneren.gugu.modules.home.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.home.fragment.NotAddComicClubSetFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

/**
 * 每日关注，没有关注漫画社
 */

public class NotAddComicClubSetActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    /**
     * Accepts any Context rather than only an Activity, and starts the activity directly from it.
     */
    public static void open(Context context){
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, NotAddComicClubSetActivityController.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        // Only passes the handler on to the superclass.
        super.setViewHandler(viewHandler);
    }

    @Override
    public Fragment getContainerFragment() {
        return NotAddComicClubSetFragment.newInstance();
    }

    @Override
    public int getTitleBarText() {
        return R.string.fragment_daily_not_add_comic_club_message;
    }
}
