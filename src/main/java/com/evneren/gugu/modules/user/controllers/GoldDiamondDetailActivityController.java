/*
 * Opens a screen that shows the gold and gem log list, using the shared back-title-bar container
 * activity, and adds a help link to its title bar. open() puts this controller class into an
 * intent aimed at BackTitleBarContainerActivity. The controller then gives the title string
 * resource and a RefreshAndLoadMoreFragment built around GoldDiamondDetailFragmentController. On
 * every resume the hosting activity's result is set to OK.
 */
package com.evneren.gugu.modules.user.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.MyIncomeWebHelpActivity;

public class GoldDiamondDetailActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    /**
     * The controller class travels inside the intent, so a caller needs only a Context to open the
     * screen.
     */
    public static void open(Context context) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), GoldDiamondDetailActivityController.class);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewHandler.getActivity() != null) {
            boolean isBaseActivity = viewHandler.getActivity() instanceof BaseActivity;
        }
        TextView tvTitleAction = viewHandler.getTvTitleAction();
        // The title action view may be absent, so the help link is set up only when the view
        // handler returns one.
        if (tvTitleAction != null) {
            tvTitleAction.setVisibility(View.VISIBLE);
            tvTitleAction.setText(R.string.activity_my_income_help);
            tvTitleAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early whenever TPUtil.isFastClick reports true, so only the taps it
                    // accepts open the help page.
                    if (TPUtil.isFastClick()) return;
                    // The help page address is the configured Qiniu server base followed by a
                    // fixed relative path, and the second argument is an empty string.
                    MyIncomeWebHelpActivity.open(viewHandler.getActivity(), Config.getQiniuServerUrl() + "app/help/Help.html", "");
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The result is set on each resume rather than once, so an activity that started this one
        // for a result gets OK whenever this screen closes.
        viewHandler.getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Fragment getContainerFragment() {
        // Passes the controller class rather than an instance, and a new fragment is built on each
        // call.
        return RefreshAndLoadMoreFragment.newInstance(GoldDiamondDetailFragmentController.class);
    }

    @Override
    public int getTitleBarText() {
        return R.string.diamond_gold_detail;
    }
}
