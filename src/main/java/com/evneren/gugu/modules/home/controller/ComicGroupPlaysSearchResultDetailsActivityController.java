/*
 * Opens the drama-group search results screen. open puts the keyword under "extra_data" and
 * attaches this controller to an intent for BackTitleBarContainerActivity. getContainerFragment
 * passes those same extras to a RefreshAndLoadMoreFragment run by
 * ComicGroupPlaysSearchResultDetailsFragmentController.
 */
package com.evneren.gugu.modules.home.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

/**
 * 剧集组更多页
 */
public class ComicGroupPlaysSearchResultDetailsActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController{
    @Override
    public int getTitleBarText() {
        return R.string.activity_search_more_tab_title;
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(ComicGroupPlaysSearchResultDetailsFragmentController.class
                , viewHandler.getActivity().getIntent().getExtras());
    }

    /**
     * 打开剧集组更多页
     */
    public static void open(Context context,String keyword){
        Intent intent = new Intent(context,BackTitleBarContainerActivity.class);
        // The "extra_data" key must match the one the fragment controller reads in
        // onActivityCreated, or the keyword there stays empty.
        intent.putExtra("extra_data",keyword);
        ControllerBuilder.attachControllerToIntent(intent,ComicGroupPlaysSearchResultDetailsActivityController.class);
        context.startActivity(intent);
    }

}
