/*
 * Shows the management view of a movie serial's description, with the editor reward panel in place
 * of the viewer panel and the channel list. The panel's three actions each open a screen for the
 * serial's group id with the same type value 3. Recommending to a channel is allowed only when
 * canApplyInt is 1, and a successful post reported back through onActivityResult records an
 * analytics event.
 */
package com.evneren.gugu.module.movie.serial.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.serials.view.EditRewardView;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.manage.DramaSerialDescManageFragment;
import com.evneren.lib.app.ContextProxy;

public class MovieSerialManageDescFragment extends DramaSerialDescManageFragment {

    public static MovieSerialManageDescFragment newInstance(String dramaGroupId) {
        MovieSerialManageDescFragment fragment = new MovieSerialManageDescFragment();
        fragment.setArguments(createBundle(dramaGroupId));
        return fragment;
    }

    @Override
    public void setData(@NonNull final ArtSerialInfo artSerialInfo) {
        super.setData(artSerialInfo);
        // Hides the embedded channel list and the viewer reward panel; the editor panel is shown
        // and filled before its listener is attached.
        innerChannelListView.setVisibility(View.GONE);
        rewardForViewer.setVisibility(View.GONE);
        rewardForEditor.setVisibility(View.VISIBLE);
        rewardForEditor.setData(artSerialInfo);
        rewardForEditor.setOnActionListener(new EditRewardView.OnActionListener() {
            @Override
            public void onRecommendToChannelClick(@NonNull ArtSerialInfo info) {
                AnalyticsUtil.trackEvent("xqb84");

                // Reads the permission flag from the serial passed to setData, while the group id
                // comes from the callback argument. When posting is not allowed, the same no-post
                // string resource is passed as both texts.
                if (artSerialInfo.canApplyInt == 1) {
                    ChannelSubmissionSearchActivity.open(new ContextProxy(MovieSerialManageDescFragment.this), info.groupId, 3);
                } else {
                    CreateUtils.trace(this, getResources().getString(R.string.comic_serials_no_post), getResources().getString(R.string.comic_serials_no_post));
                }
            }

            @Override
            public void onChannelListClick(@NonNull ArtSerialInfo info) {
                if (getContext() != null) {
                    // Skips navigation when the fragment has no context.
                    ComicBelongChannelListActivityController.edit(new ContextProxy(MovieSerialManageDescFragment.this.getContext()), artSerialInfo.groupId, 3);
                }
            }

            @Override
            public void onRewardListCLick(@NonNull ArtSerialInfo artSerialInfo) {
                // This parameter shadows the serial given to setData. Without author info the tap
                // does nothing.
                if (artSerialInfo.authorInfo != null) {

                    WorksRewardRankingActivity.open(getContext(), 3, artSerialInfo.groupId, artSerialInfo.authorInfo.userId,
                            artSerialInfo.authorInfo.nickname);

                }

            }
        });
    }

    /**
     * Gives the base class's channel-list hook the same behaviour as the panel's channel-list
     * action.
     */
    @Override
    protected void onChannelListClick(@NonNull ArtSerialInfo artSerialInfo) {
        if (getContext() != null) {
            ComicBelongChannelListActivityController.edit(new ContextProxy(getContext()), artSerialInfo.groupId, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records the event only when the result shows a successful post to a channel; other
        // results pass through unrecorded after the base handling.
        if (ChannelSubmissionSearchActivity.hasPostToChannelSuccess(requestCode, resultCode, data)) {
            AnalyticsUtil.trackEvent("xqb85");
        }
    }
}
