/*
 * Lists a serial's single items for the invite screen and opens one only when the serial info has
 * loaded and a channel id was passed in. The channel id is stored under its own key in this
 * fragment's arguments and serves only as that check; it is not passed on when an item is opened.
 */
package com.evneren.gugu.module.movie.serial.review;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.detail.MovieSerialReadListFragment;
import com.evneren.lib.app.ContextProxy;

public class MovieSerialInviteListFragment extends MovieSerialReadListFragment {
    /**
     * Key for this fragment's own arguments, separate from
     * MovieSerialReviewFragment.ARG_CHANNEL_ID.
     */
    private static final String ARG_CHANNEL_ID = "channel_id";

    public static MovieSerialInviteListFragment newInstance(@NonNull String dramaSerialId, String channelId) {
        MovieSerialInviteListFragment fragment = new MovieSerialInviteListFragment();
        Bundle arg = createBundle(dramaSerialId);
        arg.putString(ARG_CHANNEL_ID, channelId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or no channel id was stored.
     */
    @Nullable
    protected String getArgChannelId() {
        String artChannelId = null;
        if (getArguments() != null) {
            artChannelId = getArguments().getString(ARG_CHANNEL_ID);
        }
        return artChannelId;
    }

    @Override
    protected void openMovieSingle(Context context, ArtInfo info) {
        // Taps are ignored until mArtSerialInfo has loaded, or when no channel id was given.
        if (mArtSerialInfo == null || TextUtils.isEmpty(getArgChannelId())) {
            return;
        }
        MoviePresenter.readMovieSingle(new ContextProxy(context), info.id);
    }
}
