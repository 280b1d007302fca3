/*
 * A drama variant that reuses the parent's titles, tab style, extra_type jump and index-1
 * tracking, and swaps only the two list controllers. It keeps the same contribute-then-invite
 * order, so the inherited titles still match and extra_type 1 still lands on the invite tab.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.modules.channel.controllers.ChannelContributeDramaFragmentController;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteDramaListFragmentController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelDramaContributeOrInviteFragment extends ChannelContributeOrInviteFragment {
    public static ChannelDramaContributeOrInviteFragment newInstance(Bundle args) {
        ChannelDramaContributeOrInviteFragment fragment = new ChannelDramaContributeOrInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List<Fragment> getFragmentList() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(RefreshAndLoadMoreFragment.newInstance(ChannelContributeDramaFragmentController.class));
        fragments.add(RefreshAndLoadMoreFragment.newInstance(ChannelInviteDramaListFragmentController.class));
        return fragments;
    }
}
