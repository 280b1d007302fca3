package com.evneren.gugu.modules.drama.serial.review;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Invite variant of the review screen: the same bar, with the controller in invite mode (2).
 */
public class DramaInviteFragment extends DramaReviewFragment {

    public static DramaInviteFragment newInstance(@NonNull String channelId, @NonNull String dramaSerialId) {
        DramaInviteFragment fragment = new DramaInviteFragment();
        fragment.setArguments(createArgs(channelId, dramaSerialId));
        return fragment;
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout rootView) {
        super.onRootViewSetup(inflater, rootView);
        // The parent sets review mode; invite mode must be set after it.
        channelInviteReviewWorksController.setMode(2);
    }
}
