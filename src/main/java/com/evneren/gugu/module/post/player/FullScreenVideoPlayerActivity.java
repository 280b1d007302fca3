/*
 * Plays one video full screen, started for a result through open with a serialized
 * VideoPlayStatus, and sends the updated status back when Back is pressed. onCreate reads the
 * status, picks an orientation, then restores path, cover, Wi-Fi permission, play state and
 * position on the PostVideoView. The lifecycle callbacks are passed on to that view.
 * getResultIntent writes the view's current state back into the same status object, and
 * handleActivityResult unpacks it for the caller; initView, onSetOrientation and getResultIntent
 * are hooks a subclass extends.
 */
package com.evneren.gugu.module.post.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

public class FullScreenVideoPlayerActivity extends BaseActivity {

    protected TitleBar vTitle;
    protected PostVideoView vVideo;

    protected VideoPlayStatus videoPlayStatus;

    /**
     * Request code 1022 and the key extra_data must match handleActivityResult, and the subclass
     * reuses both.
     */
    public static void open(ContextProxy contextProxy, VideoPlayStatus videoPlayStatus) {
        Intent intent = new Intent(contextProxy.getContext(), FullScreenVideoPlayerActivity.class);
        intent.putExtra("extra_data", videoPlayStatus);
        contextProxy.setAnim(R.anim.pop_top_in, R.anim.pop_top_out);
        contextProxy.startActivityForResultFroce(intent, 1022);
    }

    /**
     * Called from the caller's onActivityResult. The callback fires only for code 1022 with
     * RESULT_OK and a status extra, so the empty intent returned when no status was received is
     * ignored.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,  OnResultCallback<VideoPlayStatus> onResultCallback) {
        if (requestCode == 1022 && resultCode == RESULT_OK && onResultCallback != null && data != null && data.hasExtra("extra_data")) {
            onResultCallback.onResult((VideoPlayStatus) data.getSerializableExtra("extra_data"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        setContentView(R.layout.activity_full_screen_video_player);
        initView();
        videoPlayStatus = (VideoPlayStatus) getIntent().getSerializableExtra("extra_data");
        if (videoPlayStatus != null) {
            // Example: rotation 90 with 720 by 1280 takes the second branch below and requests
            // landscape, while rotation 0 with the same size stays portrait.
            LogUtils.d(videoPlayStatus);
            // Landscape when the displayed (rotation-adjusted) video is wider than tall
            onSetOrientation(videoPlayStatus.getRotation() % 180 == 0 && videoPlayStatus.getWidth() > videoPlayStatus.getHeight() ||
                    videoPlayStatus.getRotation() % 180 != 0 && videoPlayStatus.getWidth() < videoPlayStatus.getHeight());
            vVideo.setVideoPath(videoPlayStatus.getVideoUrl());
            vVideo.setVideoCover(videoPlayStatus.getCoverUrl(), videoPlayStatus.getWidth(), videoPlayStatus.getHeight());
            // A video that was playing keeps playing here with the no-Wi-Fi check lifted, and a
            // paused one keeps the caller's earlier Wi-Fi choice; either way playback then seeks
            // to the caller's position.
            if (videoPlayStatus.isPlay()) {
                vVideo.setAllowPlayWhileNoWifi(true);
                vVideo.play();
            } else {
                vVideo.setAllowPlayWhileNoWifi(videoPlayStatus.isIgnoreWifi());
            }
            vVideo.seekTo(videoPlayStatus.getCurrentTime());
        } else {
            // Without a status the layout still shows but nothing is loaded.
            ToastUtils.show(R.string.post_video_play_fail);
        }
    }

    /**
     * Runs inside onCreate before the status is read. It shows a close icon and hides the
     * full-screen and share buttons, since this screen is already full screen.
     */
    protected void initView() {
        vTitle = (TitleBar) findViewById(R.id.title_bar);
        vVideo = (PostVideoView) findViewById(R.id.v_video);

        TitleBar.Action close = vTitle.findAction("action_back");
        if (close instanceof ImageAction) {
            ((ImageAction) close).setImage(R.drawable.icon_close_30);
        }
        vVideo.setFullScreenVisibility(View.GONE);
        vVideo.setShareVisibility(false);
    }

    /**
     * Only forces landscape; false leaves the orientation as the system chooses. Called once from
     * onCreate, and only when a status exists.
     */
    protected void onSetOrientation(boolean landscape) {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vVideo.onLifecycleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vVideo.onLifecyclePause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vVideo.onLifecycleDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, or the caller would not receive
        // it.
        setResult(RESULT_OK, getResultIntent());
        super.onBackPressed();
    }

    /**
     * Updates the received status object in place with the view's Wi-Fi flag, position and play
     * state. With no status it returns an intent without extras.
     */
    protected Intent getResultIntent() {
        if (videoPlayStatus == null) {
            return new Intent();
        }
        videoPlayStatus.setIgnoreWifi(vVideo.isAllowPlayWhileNoWifi());
        videoPlayStatus.setCurrentTime(vVideo.getCurrentPlayTime());
        videoPlayStatus.setPlay(vVideo.isPlaying());

        Intent intent = new Intent();
        intent.putExtra("extra_data", videoPlayStatus);
        return intent;
    }
}
