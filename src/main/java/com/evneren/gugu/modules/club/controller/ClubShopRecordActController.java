/*
 * Opens a club's shop purchase record screen. open starts the shared back-title-bar container
 * activity with this controller class attached and the club id stored as the "clubId" extra. The
 * container then calls getContainerFragment, which copies that id into the arguments of a
 * refresh/load-more fragment run by ClubShopRecordFragmentController.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class ClubShopRecordActController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Activity activity, String clubId){
        Intent intent = new Intent(activity, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, ClubShopRecordActController.class);
        intent.putExtra("clubId", clubId);
        activity.startActivity(intent);
    }

    @Override
    public Fragment getContainerFragment() {
        Bundle extra = new Bundle();
        // The "clubId" key must match the one ClubShopRecordFragmentController reads from its
        // fragment arguments.
        extra.putString("clubId", viewHandler.getActivity().getIntent().getStringExtra("clubId"));
        return RefreshAndLoadMoreFragment
                .newInstance(ClubShopRecordFragmentController.class, extra);
    }

    @Override
    public int getTitleBarText() {
        return R.string.my_prestige_detail;
    }
}
