/*
 * Movie detail outline screen built on the drama description fragment, adjusting its reward and
 * channel views in setData. newInstance stores the serial id through the parent's createBundle.
 * The reward view is hidden, and its two actions send logged-out users to the welcome screen and
 * otherwise need authorInfo before they open the reward ranking or the gift dialog. Channel-list
 * clicks open the channel list controller for the serial's groupId. The nested processor, handed
 * to the ranking screen, records an analytics event when a user is clicked.
 */
package com.evneren.gugu.module.movie.serial.detail;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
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
 * 电影详情页-大纲
 */
public class MovieSerialDescViewerFragment extends DramaSerialDescManageFragment {

    public static MovieSerialDescViewerFragment newInstance(String artSerialId) {
        MovieSerialDescViewerFragment fragment = new MovieSerialDescViewerFragment();
        fragment.setArguments(createBundle(artSerialId));
        return fragment;
    }

    @Override
    public void setData(@NonNull ArtSerialInfo data) {
        super.setData(data);
        // Runs after super.setData, so the reward view ends up hidden whatever the parent set; its
        // data and listener are still attached below.
        rewardForViewer.setVisibility(View.GONE);
        rewardForViewer.setData(data);
        rewardForViewer.setOnActionListener(new ViewerRewardView.OnActionListener() {
            @Override
            public void onRewardListCLick(@NonNull ArtSerialInfo artSerialInfo) {
                AnalyticsUtil.trackEvent("sy58");
                // Login is checked before authorInfo; with no context, for example when detached,
                // a logged-out tap does nothing.
                if (!SettingsManagement.isLogin()) {
                    if (getContext() != null) {
                        WelcomeActivity.openWelcome(getContext(), false);
                    }
                    return;
                }
                if (artSerialInfo.authorInfo != null) {
                    // The processor is passed as a class, not an instance.
                    WorksRewardRankingActivity.open(getContext(), 3, artSerialInfo.groupId, artSerialInfo.authorInfo.userId, artSerialInfo.authorInfo.nickname, WorksRewardRankingAnalyticsProcessor.class);
                }
            }

            @Override
            public void onDoRewardClick(@NonNull ArtSerialInfo artSerialInfo) {
                AnalyticsUtil.trackEvent("sy60");
                if (!SettingsManagement.isLogin()) {
                    if (getContext() != null) {
                        WelcomeActivity.openWelcome(getContext(), false);
                    }
                    return;
                }
                if (artSerialInfo.authorInfo != null) {
                    GivingGiftsDialog.openMovieSerialGift(artSerialInfo.authorInfo.nickname, artSerialInfo.authorInfo.userId, artSerialInfo.groupId)
                            .show(getChildFragmentManager());
                }
            }
        });
        // Set after super.setData, so these replace whatever label and icon the parent set.
        innerChannelListView.setLabelText("所属频道");
        innerChannelListView.setLabelIcon(R.drawable.icon_pindao_40);
    }

    @Override
    protected void onChannelListClick(@NonNull ArtSerialInfo data) {
        if (getContext() != null) {
            // Skipped when the fragment has no context.
            ComicBelongChannelListActivityController.read(new ContextProxy(getContext()), data.groupId, 3);
        }
    }

    public static class WorksRewardRankingAnalyticsProcessor extends WorksRewardRankingActivity.AnalyticsProcessor {
        @Override
        public void onClickUser() {
            AnalyticsUtil.trackEvent("sy59");
        }
    }
}
