/*
 * Opens the shop notification screen by starting the shared back-title-bar container activity with
 * this controller class attached to the intent. The container then asks this controller for its
 * title text and its body fragment, which is a refresh/load-more list run by
 * ChumanShopNotificationFragmentController.
 */
package com.evneren.gugu.modules.home.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

/**
 * 漫通店铺通知页面
 */

public class ChumanShopNotificationActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Activity activity){
        Intent intent = new Intent(activity, BackTitleBarContainerActivity.class);
        // The container activity finds its controller through the class stored in the intent, so
        // without this line it would not show this screen.
        ControllerBuilder.attachControllerToIntent(intent, ChumanShopNotificationActivityController.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume on every resume, so the title bar's action text stays
        // hidden even if the base class shows it again.
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }


    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(ChumanShopNotificationFragmentController.class);
    }

    @Override
    public int getTitleBarText() {
        return R.string.message_notice_item_shop;
    }
}
