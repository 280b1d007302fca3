/*
 * Hosts a drama-serial screen in one of four modes (edit, read, review, invite) and fills its
 * content container with the fragment for that mode. The static starters each build an explicit
 * Intent that carries the mode and the serial id. The two channel starters also carry a channel id
 * and launch through a Fragment for a result, so that fragment receives the outcome. onCreate
 * reads the same extras back and commits the matching fragment, but only on first creation.
 */
package com.evneren.gugu.module.movie.serial;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.movie.serial.detail.MovieSerialDetailFragment;
import com.evneren.gugu.module.movie.serial.manager.MovieSerialManageFragment;
import com.evneren.gugu.module.movie.serial.review.MovieSerialInviteFragment;
import com.evneren.gugu.module.movie.serial.review.MovieSerialReviewFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;

public class MovieSerialActivity extends BaseActivity {
    /**
     * These are the extra keys shared by the starters and onCreate. The mode constants below are
     * the values written under EXTRA_OPEN_MODE.
     */
    public static final String EXTRA_COMIC_SERIAL_ID = "EXTRA_COMIC_SERIAL_ID";
    public static final String EXTRA_OPEN_MODE = "EXTRA_OPEN_MODE";
    private static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    /**
     * Of the modes, only MODE_READ is public. It is also the fallback when the Intent carries no
     * mode extra.
     */
    private static final int MODE_EDIT = 0;
    public static final int MODE_READ = 1;
    private static final int MODE_REVIEW = 2;
    private static final int MODE_INVITE = 3;

    public static void read(ContextProxy contextProxy, String dramaSerialId, boolean isSingleTop) {
        Intent starter = new Intent(contextProxy.getContext(), MovieSerialActivity.class);
        starter.putExtra(EXTRA_OPEN_MODE, MODE_READ);
        starter.putExtra(EXTRA_COMIC_SERIAL_ID, dramaSerialId);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // closed instead of a new copy being stacked on top.
        if (isSingleTop) {
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        contextProxy.startActivity(starter);
    }

    public static void edit(ContextProxy contextProxy, String dramaSerialId) {
        Intent starter = new Intent(contextProxy.getContext(), MovieSerialActivity.class);
        starter.putExtra(EXTRA_OPEN_MODE, MODE_EDIT);
        starter.putExtra(EXTRA_COMIC_SERIAL_ID, dramaSerialId);
        contextProxy.startActivity(starter);
    }

    public static void channelInvite(@NonNull Fragment fragment, int requestCode, String channelId, String dramaSerialId) {
        // A detached fragment has no context to resolve the class against. In that case nothing is
        // started and no result ever arrives for requestCode.
        if (fragment.getContext() == null)
            return;
        Intent starter = new Intent();
        starter.putExtra(EXTRA_CHANNEL_ID, channelId);
        starter.putExtra(EXTRA_OPEN_MODE, MODE_INVITE);
        starter.putExtra(EXTRA_COMIC_SERIAL_ID, dramaSerialId);
        starter.setClass(fragment.getContext(), MovieSerialActivity.class);
        // Starting through the fragment means its onActivityResult receives the result under
        // requestCode.
        fragment.startActivityForResult(starter, requestCode);
    }

    public static void channelReview(@NonNull Fragment fragment, int requestCode, String channelId, String dramaSerialId) {
        if (fragment.getContext() == null)
            return;
        Intent starter = new Intent();
        starter.putExtra(EXTRA_CHANNEL_ID, channelId);
        starter.putExtra(EXTRA_OPEN_MODE, MODE_REVIEW);
        starter.putExtra(EXTRA_COMIC_SERIAL_ID, dramaSerialId);
        starter.setClass(fragment.getContext(), MovieSerialActivity.class);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_serial);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // A missing mode falls back to read mode. cid is null for the read and edit starters,
        // because they never write it.
        int openMode = getIntent().getIntExtra(EXTRA_OPEN_MODE, MODE_READ);
        String dramaSerialId = getIntent().getStringExtra(EXTRA_COMIC_SERIAL_ID);
        String cid = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        // Only on first creation: after recreation, the fragment manager restores the fragment
        // committed earlier, and replacing it would swap in a fresh instance. A mode outside 0–3
        // leaves the container empty.
        if (savedInstanceState == null)
            if (openMode == MODE_EDIT) {
                // commitNow applies the transaction synchronously, so the fragment is attached
                // before onCreate returns.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_container, MovieSerialManageFragment.newInstance(dramaSerialId))
                        .commitNow();
            } else if (openMode == MODE_READ) {
                AnalyticsUtil.trackEvent("ryy532");
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_container, MovieSerialDetailFragment.newInstance(dramaSerialId))
                        .commitNow();
            } else if (openMode == MODE_REVIEW) {
                // Review and invite are the only modes whose fragments also receive the channel
                // id.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_container, MovieSerialReviewFragment.newInstance(cid, dramaSerialId))
                        .commitNow();
            } else if (openMode == MODE_INVITE) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_container, MovieSerialInviteFragment.newInstance(cid, dramaSerialId))
                        .commitNow();
            }
    }

    @Override
    public String getPageName() {
        return "mjlzy";
    }
}
