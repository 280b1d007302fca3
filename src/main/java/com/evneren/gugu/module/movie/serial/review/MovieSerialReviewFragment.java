/*
 * Shows a serial's detail page with a bottom bar for inviting or reviewing the serial in a
 * channel. onRootViewSetup builds the bar and a controller and wires them both ways: the
 * controller's status callbacks update the bar, and the bar's previous/next callbacks set
 * currentSerialId, which getDramaSerialId then prefers over the argument id before fetchBaseInfo
 * reloads. Each fetchBaseInfo shows the bar, gives the controller the current serial id and
 * refreshes its status. After the first fetch, onResume refreshes that status again.
 * bindFooterUiData passes the author name to the controller and loads the list.
 */
package com.evneren.gugu.module.movie.serial.review;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.movie.serial.detail.MovieSerialDetailFragment;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.channel.view.ChannelInviteReviewWorksBarView;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;

public class MovieSerialReviewFragment extends MovieSerialDetailFragment {
    /**
     * Protected so MovieSerialInviteFragment can store the channel id under the same key.
     */
    protected static final String ARG_CHANNEL_ID = "arg_channel_id";
    private ChannelInviteReviewWorksBarView channelInviteReviewWorksBarView;
    protected ChannelInviteReviewWorksController channelInviteReviewWorksController;
    /**
     * Stays false until the first fetchBaseInfo, so onResume does not refresh status before the
     * controller has a serial id.
     */
    private boolean isReviewWorksBarViewInit = false;
    /**
     * Null until the user skips to another work; after that it replaces the argument id.
     */
    private String currentSerialId;

    public static Fragment newInstance(@NonNull String channelId, @NonNull String dramaSerialId) {
        Fragment fragment = new MovieSerialReviewFragment();
        Bundle bundle = createArgs(dramaSerialId);
        bundle.putString(ARG_CHANNEL_ID, channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getDramaSerialId() {
        // With argument id "a", this returns "a" until onNextWorks passes "b", then "b".
        return TextUtils.isEmpty(currentSerialId) ? super.getDramaSerialId() : currentSerialId;
    }

    public String getChannelId() {
        // Expects arguments to be set, as newInstance always does.
        return getArguments().getString(ARG_CHANNEL_ID);
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout rootView) {
        // Inflated without attaching, so the layout params built below apply when it is added.
        View barBodyView = inflater.inflate(R.layout.v_channel_works_control_bar, rootView, false);
        channelInviteReviewWorksBarView = new ChannelInviteReviewWorksBarView(barBodyView);
        channelInviteReviewWorksBarView.setOnSkipListener(new ChannelInviteReviewWorksBarView.OnSkipListener() {
            @Override
            public void onPreviousWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String serialId) {
                // Set before fetchBaseInfo so the reload and the controller both use the new id.
                currentSerialId = serialId;
                fetchBaseInfo(true);
            }

            @Override
            public void onNextWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String serialId) {
                currentSerialId = serialId;
                fetchBaseInfo(true);
            }
        });
        // The cast requires the host activity to be a BaseActivity.
        channelInviteReviewWorksController = new ChannelInviteReviewWorksController((BaseActivity) getActivity());
        channelInviteReviewWorksController.setResetInviteList(true);
        channelInviteReviewWorksController.setChannelId(getChannelId());
        // Subclasses may change the mode after this method returns, as MovieSerialInviteFragment
        // does.
        channelInviteReviewWorksController.setMode(3);
        channelInviteReviewWorksController.setWorksType(3);
        channelInviteReviewWorksController.setOnWorksStatusListener(new ChannelInviteReviewWorksController.OnWorksStatusListener() {
            @Override
            public void onWorksInviteStatus(ChannelWorksInviteStatus worksInviteStatus) {
                if (channelInviteReviewWorksBarView != null) {
                    channelInviteReviewWorksBarView.setInviteStatus(worksInviteStatus);
                }
            }

            @Override
            public void onWorksReviewStatus(ChannelWorksReviewStatus worksReviewStatus) {
                if (channelInviteReviewWorksBarView != null) {
                    channelInviteReviewWorksBarView.setReviewStatus(worksReviewStatus);
                }
            }
        });
        channelInviteReviewWorksBarView.setController(channelInviteReviewWorksController);
        // Kept hidden until fetchBaseInfo first runs.
        channelInviteReviewWorksBarView.setVisibility(View.GONE);
        // The bar is 50dp high and pinned to the bottom of rootView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50.0F));
        layoutParams.gravity = Gravity.BOTTOM;
        rootView.addView(barBodyView, layoutParams);
        rootView.bringToFront();
    }



    @Override
    protected DramaSerialListFragment createListFragment(String dramaSerialId) {
        return MovieSerialReviewListFragment.newInstance(dramaSerialId, getChannelId());
    }

    @Override
    protected void bindFooterUiData(@NonNull ArtSerialInfo artSerialInfo) {
        if (artSerialInfo.authorInfo != null) {
            // The author name is set only when authorInfo is present; the list loads either way.
            channelInviteReviewWorksController.setAuthorName(artSerialInfo.authorInfo.nickname);
        }
        loadListData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh before the first fetch, when the controller has no serial id yet.
        if (isReviewWorksBarViewInit) {
            channelInviteReviewWorksController.refreshWorksStatus();
        }
    }

    @Override
    public void fetchBaseInfo(boolean isResetTitle) {
        super.fetchBaseInfo(isResetTitle);
        // Runs after super.fetchBaseInfo; getDramaSerialId here already reflects any skip.
        channelInviteReviewWorksBarView.setVisibility(View.VISIBLE);
        channelInviteReviewWorksController.setSerialsId(getDramaSerialId());
        channelInviteReviewWorksController.refreshWorksStatus();
        isReviewWorksBarViewInit = true;
    }
}
