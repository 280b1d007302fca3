/*
 * Screen controller for the diamond history page in BackTitleBarContainerActivity, with its list
 * supplied by DiamondDetailFragmentController. While started it listens on the default EventBus
 * for the sticky DiamondCount that the fragment's refresh posts, and shows that count with a
 * diamond icon in the title bar's action view.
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
import com.evneren.gugu.modules.user.event.DiamondCount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiamondDetailActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    /**
     * Puts this controller class into the intent for the generic container activity to pick up,
     * then starts it.
     */
    public static void open(Context context) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), DiamondDetailActivityController.class);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration delivers the last sticky DiamondCount at once, so a count posted while the
        // screen was stopped still shows on return.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDiamondCountChange(DiamondCount diamondCount) {
        TextView tvTitleAction = viewHandler.getTvTitleAction();
        if (tvTitleAction != null) {
            tvTitleAction.setVisibility(View.VISIBLE);
            tvTitleAction.setBackgroundResource(R.drawable.shape_oval_white_small);
            tvTitleAction.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
            tvTitleAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
            tvTitleAction.setTextColor(viewHandler.getActivity().getResources().getColor(R.color.color_666666));
            tvTitleAction.setText(String.valueOf(diamondCount.diamondCount));
            tvTitleAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes to the front the result is set to OK, so the caller gets
        // RESULT_OK when it finishes.
        viewHandler.getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(DiamondDetailFragmentController.class);
    }

    @Override
    public int getTitleBarText() {
        return R.string.diamond_detail;
    }
}
