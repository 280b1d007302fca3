/*
 * Reuses the shared description tab for the serial's author. After the parent fills in the data,
 * setData hides the inner channel list and the reader strip and shows the editor strip. That
 * strip's three actions recommend the serial to a channel, open the channel list and open the
 * reward ranking.
 */
package com.evneren.gugu.module.comic.serials.manager;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.serials.view.EditRewardView;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.drama.serial.manage.DramaSerialDescManageFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

/**
 * Description tab of a comic serial for its author: the editor reward strip replaces the reader
 * one, and the channel list opens in edit mode. Comic serials are production type 1.
 */
public class ComicSerialManageDescFragment extends DramaSerialDescManageFragment {

    public static ComicSerialManageDescFragment newInstance(String serialId) {
        ComicSerialManageDescFragment fragment = new ComicSerialManageDescFragment();
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    @Override
    public void setData(@NonNull final ArtSerialInfo artSerialInfo) {
        super.setData(artSerialInfo);
        // These run after the parent's setData, so they come after any visibility it sets.
        innerChannelListView.setVisibility(View.GONE);
        rewardForViewer.setVisibility(View.GONE);
        rewardForEditor.setVisibility(View.VISIBLE);
        rewardForEditor.setData(artSerialInfo);
        rewardForEditor.setOnActionListener(new EditRewardView.OnActionListener() {
            @Override
            public void onRecommendToChannelClick(@NonNull ArtSerialInfo info) {
                // Same rule as the footer's submit button: canApplyInt 0 blocks submission.
                if (artSerialInfo.canApplyInt == 0) {
                    ToastUtils.show("作品已被 4 个频道收录，不能继续投稿！");
                    return;
                }
                // The search screen is started through a ContextProxy built on the fragment; 1 is
                // the comic type.
                ChannelSubmissionSearchActivity.open(new ContextProxy(ComicSerialManageDescFragment.this), info.groupId, 1);
            }

            @Override
            public void onChannelListClick(@NonNull ArtSerialInfo info) {
                // Forwards to the override below, so a tap on this strip reaches the same
                // edit-mode list as onChannelListClick.
                ComicSerialManageDescFragment.this.onChannelListClick(artSerialInfo);
            }

            @Override
            public void onRewardListCLick(@NonNull ArtSerialInfo info) {
                if (info.authorInfo != null) {
                    // Unlike the reader tab, no analytics processor is passed and no login is
                    // checked first.
                    WorksRewardRankingActivity.open(getContext(), 1, info.groupId, info.authorInfo.userId,
                            info.authorInfo.nickname);
                }
            }
        });
    }

    @Override
    protected void onChannelListClick(@NonNull ArtSerialInfo artSerialInfo) {
        // Skipped when detached, because getContext is then null.
        if (getContext() != null) {
            ComicBelongChannelListActivityController.edit(new ContextProxy(getContext()), artSerialInfo.groupId, 1);
        }
    }
}
