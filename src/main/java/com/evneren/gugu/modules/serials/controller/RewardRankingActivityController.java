/*
 * Controls the reward ranking screen. On back, it sets result code 1 on the activity. On reward,
 * it logs an analytics event and shows a group gift dialog built from the view handler's group
 * name, user id and group id. Its content is a RefreshAndLoadMoreFragment driven by
 * RewardRankingFragmentController.
 */
package com.evneren.gugu.modules.serials.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.activity.RewardRankingActivity;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;

public class RewardRankingActivityController extends RewardRankingActivity.AbsRewarRankingActivityController {
    @Override
    public void onBack() {
        // This only sets the result code that the caller receives; it does not finish the
        // activity.
        mViewHandler.getActivity().setResult(1);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReward() {
        CreateUtils.trace(this, "onReward() 打赏");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A791);
        GivingGiftsDialog giftsDialog = GivingGiftsDialog.openGroupGift(mViewHandler.getGroupName(),
                mViewHandler.getUserId(),
                mViewHandler.getGroupId());
        // The dialog is attached through the activity's support fragment manager.
        giftsDialog.show(mViewHandler.getActivity().getSupportFragmentManager());
    }

    @Override
    public Fragment getContainerFragment() {
        Bundle bundle = new Bundle();
        // The group id goes into the fragment's arguments under the key "groupId".
        bundle.putString("groupId", mViewHandler.getGroupId());
        return RefreshAndLoadMoreFragment.newInstance(RewardRankingFragmentController.class, bundle);
    }
}
