/*
 * Works like the review screen, with the same bottom bar and controller. The list becomes
 * MovieSerialInviteListFragment, and the controller's mode is switched from 3 to 2 once the base
 * setup has run.
 */
package com.evneren.gugu.module.movie.serial.review;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;

public class MovieSerialInviteFragment extends MovieSerialReviewFragment {

    public static Fragment newInstance(@NonNull String channelId, @NonNull String dramaSerialId) {
        Fragment fragment = new MovieSerialInviteFragment();
        // createArgs holds the serial id; the channel id goes under the key that
        // MovieSerialReviewFragment.getChannelId reads.
        Bundle bundle = createArgs(dramaSerialId);
        bundle.putString(ARG_CHANNEL_ID, channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected DramaSerialListFragment createListFragment(String dramaSerialId) {
        return MovieSerialInviteListFragment.newInstance(dramaSerialId, getChannelId());
    }

    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout rootView) {
        super.onRootViewSetup(inflater, rootView);
        // Must run after super.onRootViewSetup, which creates the controller and sets mode 3; this
        // call then replaces that mode.
        if (channelInviteReviewWorksController != null) {
            channelInviteReviewWorksController.setMode(2);
        }
    }
}
