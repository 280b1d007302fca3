package com.evneren.gugu.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.AnimationUtil} (the coins pop-up), plus the
 * reward that floats up from a task's claim button.
 */
public class AnimationUtil extends com.evneren.gugu.utils.AnimationUtil {

    public AnimationUtil(Context context) {
        super(context);
    }

    /**
     * Shows "+rewardNum" at (x, y) in parent, floats it up to top while it fades, removes it and
     * then calls callback.onSuccess(). Reward type "2" (coins) carries the coin icon.
     */
    public void startRewardAnimation(final ViewGroup parent, String rewardType, int rewardNum, float x, float y, int top,
                                     final IStatusCallback callback) {
        final TextView rewardView = new TextView(parent.getContext());
        rewardView.setText("+" + rewardNum);
        rewardView.setTextColor(parent.getResources().getColor(R.color.commmon_coins));
        if ("2".equals(rewardType)) {
            rewardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coins_mini, 0, 0, 0);
        }
        parent.addView(rewardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rewardView.setX(x);
        rewardView.setY(y);
        rewardView.animate().y(top).alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(rewardView);
                callback.onSuccess();
            }
        }).start();
    }
}
