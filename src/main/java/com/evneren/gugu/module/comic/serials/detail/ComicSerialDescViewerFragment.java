/*
 * Builds on the shared serial description tab: the parent fills the tab first, then the reader
 * reward strip is shown and its two actions are wired. Both actions pass through checkLogin, so a
 * reader who is not logged in only reaches the welcome screen. For a logged-in reader each action
 * also needs the serial's authorInfo, because the ranking screen and the gift dialog are keyed by
 * the author's id and nickname. A channel tap opens the channel list in read mode.
 */
package com.evneren.gugu.module.comic.serials.detail;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.comic.serials.view.ViewerRewardView;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.drama.serial.manage.DramaSerialDescManageFragment;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

/**
 * Description tab of a comic serial for readers, with the reward strip and the channels that took
 * the serial in.
 */
public class ComicSerialDescViewerFragment extends DramaSerialDescManageFragment {

    public static ComicSerialDescViewerFragment newInstance(String serialId) {
        ComicSerialDescViewerFragment fragment = new ComicSerialDescViewerFragment();
        // The serial id travels in the fragment arguments, so it is still there after the fragment
        // is recreated.
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    @Override
    public void setData(@NonNull ArtSerialInfo data) {
        super.setData(data);
        rewardForViewer.setVisibility(View.VISIBLE);
        rewardForViewer.setData(data);
        // The listener works on the ArtSerialInfo that the strip hands back, not on the data
        // captured by setData.
        rewardForViewer.setOnActionListener(new ViewerRewardView.OnActionListener() {
            @Override
            public void onRewardListCLick(@NonNull ArtSerialInfo artSerialInfo) {
                if (!checkLogin()) {
                    return;
                }
                if (artSerialInfo.authorInfo != null) {
                    // As in the channel calls, 1 is the comic type; the processor class is passed
                    // so the ranking screen can report taps on a user.
                    WorksRewardRankingActivity.open(getContext(), 1, artSerialInfo.groupId, artSerialInfo.authorInfo.userId,
                            artSerialInfo.authorInfo.nickname, WorksRewardRankingAnalyticsProcessor.class);
                }
            }

            @Override
            public void onDoRewardClick(@NonNull ArtSerialInfo artSerialInfo) {
                if (!checkLogin()) {
                    return;
                }
                if (artSerialInfo.authorInfo != null) {
                    GivingGiftsDialog.openGroupGift(artSerialInfo.authorInfo.nickname, artSerialInfo.authorInfo.userId, artSerialInfo.groupId)
                            .show(getChildFragmentManager());
                }
            }
        });
    }

    /**
     * A reader who is not logged in is sent to the welcome screen instead.
     */
    private boolean checkLogin() {
        if (!SettingsManagement.isLogin()) {
            // The context is null once the fragment is detached; then no screen opens, but the
            // action is still refused.
            if (getContext() != null) {
                WelcomeActivity.openWelcome(getContext(), false);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onChannelListClick(@NonNull ArtSerialInfo data) {
        if (getContext() != null) {
            // The trailing 1 is the comic type; read opens the list, where the author tab uses
            // edit.
            ComicBelongChannelListActivityController.read(new ContextProxy(getContext()), data.groupId, 1);
        }
    }

    /**
     * Handed to the ranking screen as a class, so it can report taps on a rewarder.
     */
    public static class WorksRewardRankingAnalyticsProcessor extends WorksRewardRankingActivity.AnalyticsProcessor {
        @Override
        public void onClickUser() {
            AnalyticsUtil.trackEvent("cx002");
        }
    }
}
