/*
 * Screen controller for the coin history page, hosted by BackTitleBarContainerActivity, whose list
 * comes from CoinsDetailFragmentController. While started it listens on the default EventBus and
 * shows the latest coin balance as a small oval with a coin icon in the title bar's action view.
 */
package com.evneren.gugu.modules.user.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.event.CoinsCount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinsDetailActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    /**
     * Attaches this controller class to the intent so the generic container activity knows which
     * controller to run, then starts that activity.
     */
    public static void open(Context context) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), CoinsDetailActivityController.class);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the last sticky CoinsCount at once, so the balance shows as soon as
        // the screen is started again; unregistering in onStop keeps events from reaching a
        // stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the result as OK each time the screen comes to the front, so the calling activity
        // gets RESULT_OK when this one finishes.
        viewHandler.getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Runs on the main thread because it changes views; sticky delivery means a count posted by
     * the fragment's refresh before registration is still shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCoinsCountChange(CoinsCount coinsCount) {
        TextView tvTitleAction = viewHandler.getTvTitleAction();
        if (tvTitleAction != null) {
            tvTitleAction.setVisibility(View.VISIBLE);
            tvTitleAction.setBackgroundResource(R.drawable.shape_oval_white_small);
            tvTitleAction.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
            tvTitleAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_24, 0, 0, 0);
            tvTitleAction.setTextColor(viewHandler.getActivity().getResources().getColor(R.color.color_666666));
            tvTitleAction.setText(String.valueOf(coinsCount.coinsCount));
            tvTitleAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(CoinsDetailFragmentController.class);
    }

    @Override
    public int getTitleBarText() {
        return R.string.coins_detail;
    }
}
