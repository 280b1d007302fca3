/*
 * Extends the serial detail screen with a review bar and a controller. onRootViewSetup builds both
 * and wires them: the bar's skip callbacks store a new serial id and refetch, and the controller's
 * status callbacks push invite and review status into the bar. Each fetchBaseInfo runs the parent
 * fetch, shows the bar, gives the controller the current id and refreshes its status. It also sets
 * the flag that lets onResume refresh again. Through the getDramaSerialId override, the parent's
 * requests follow the serial chosen in the bar.
 */
package com.evneren.gugu.modules.drama.serial.review;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.channel.view.ChannelInviteReviewWorksBarView;
import com.evneren.gugu.modules.drama.serial.detail.DramaSerialDetailFragment;

/**
 * Drama serial detail seen by a channel editor reviewing a submission. The read/subscribe footer is
 * replaced by the review bar, whose previous/next actions switch serials in place. Drama serials
 * are works type 2; review is controller mode 3.
 */
public class DramaReviewFragment extends DramaSerialDetailFragment {
    /**
     * Protected so subclasses can read the same argument key.
     */
    protected static final String ARG_CHANNEL_ID = "arg_channel_id";
    private ChannelInviteReviewWorksBarView channelInviteReviewWorksBarView;
    protected ChannelInviteReviewWorksController channelInviteReviewWorksController;
    /**
     * False until the first fetchBaseInfo, so onResume does not refresh a controller that has no
     * serial id yet.
     */
    private boolean isReviewWorksBarViewInit = false;
    /**
     * Null until the bar switches serials, which makes getDramaSerialId fall back to the
     * arguments.
     */
    private String currentSerialId;

    public static DramaReviewFragment newInstance(@NonNull String channelId, @NonNull String dramaSerialId) {
        DramaReviewFragment fragment = new DramaReviewFragment();
        fragment.setArguments(createArgs(channelId, dramaSerialId));
        return fragment;
    }

    protected static Bundle createArgs(@NonNull String channelId, @NonNull String dramaSerialId) {
        Bundle bundle = createArgs(dramaSerialId);
        bundle.putString(ARG_CHANNEL_ID, channelId);
        return bundle;
    }

    /**
     * Once the bar has switched serials, the new id replaces the one from the arguments.
     */
    @Override
    public String getDramaSerialId() {
        return TextUtils.isEmpty(currentSerialId) ? super.getDramaSerialId() : currentSerialId;
    }

    public String getChannelId() {
        // Needs arguments built by createArgs; a fragment created without arguments fails here.
        return getArguments().getString(ARG_CHANNEL_ID);
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout rootView) {
        View barBodyView = inflater.inflate(R.layout.v_channel_works_control_bar, rootView, false);
        channelInviteReviewWorksBarView = new ChannelInviteReviewWorksBarView(barBodyView);
        channelInviteReviewWorksBarView.setOnSkipListener(new ChannelInviteReviewWorksBarView.OnSkipListener() {
            @Override
            public void onPreviousWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String serialId) {
                currentSerialId = serialId;
                // getDramaSerialId now returns the new id, so this fetch loads the chosen serial
                // with a loading indicator.
                fetchBaseInfo(true);
            }

            @Override
            public void onNextWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String serialId) {
                currentSerialId = serialId;
                fetchBaseInfo(true);
            }
        });
        // The host must be a BaseActivity, or this cast fails.
        channelInviteReviewWorksController = new ChannelInviteReviewWorksController((BaseActivity) getActivity());
        channelInviteReviewWorksController.setResetInviteList(true);
        channelInviteReviewWorksController.setChannelId(getChannelId());
        // DramaInviteFragment calls setMode(2) after this method returns, so this value holds only
        // for the plain review screen.
        channelInviteReviewWorksController.setMode(3);
        channelInviteReviewWorksController.setWorksType(2);
        channelInviteReviewWorksController.setOnWorksStatusListener(new ChannelInviteReviewWorksController.OnWorksStatusListener() {
            @Override
            public void onWorksInviteStatus(ChannelWorksInviteStatus worksInviteStatus) {
                channelInviteReviewWorksBarView.setInviteStatus(worksInviteStatus);
            }

            @Override
            public void onWorksReviewStatus(ChannelWorksReviewStatus worksReviewStatus) {
                channelInviteReviewWorksBarView.setReviewStatus(worksReviewStatus);
            }
        });
        channelInviteReviewWorksBarView.setController(channelInviteReviewWorksController);
        // Hidden until the first fetchBaseInfo has given the controller a serial id.
        channelInviteReviewWorksBarView.setVisibility(View.GONE);
        // The bar is 50dp high and pinned to the bottom of the root.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(50.0F));
        layoutParams.gravity = Gravity.BOTTOM;
        rootView.addView(barBodyView, layoutParams);
    }

    @Override
    protected void bindFooterUiData(@NonNull ArtSerialInfo artSerialInfo) {
        // There is no read/subscribe footer here. A switched serial also needs its chapter list.
        if (artSerialInfo.authorInfo != null) {
            // Without authorInfo the controller keeps the name it had before, which after a switch
            // belongs to the previous serial.
            channelInviteReviewWorksController.setAuthorName(artSerialInfo.authorInfo.nickname);
        }
        // Runs for every fetched serial, so a switch also reloads the chapter list.
        loadListData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isReviewWorksBarViewInit) {
            channelInviteReviewWorksController.refreshWorksStatus();
        }
    }

    @Override
    public void fetchBaseInfo(boolean showLoading) {
        // The parent fetch runs first, then setSerialsId reads the same current id, so the status
        // refresh and the detail fetch concern the same serial.
        super.fetchBaseInfo(showLoading);
        channelInviteReviewWorksBarView.setVisibility(View.VISIBLE);
        channelInviteReviewWorksController.setSerialsId(getDramaSerialId());
        channelInviteReviewWorksController.refreshWorksStatus();
        isReviewWorksBarViewInit = true;
    }
}
