/*
 * Plays one post video in a frame that is also the player's own media controller. It wires the
 * seek bar and the play, full-screen, replay, share and continue buttons to itself, and registers
 * with the PLVideoTextureView so that the player reports state changes back through
 * setMediaPlayer. Playback starts only through play(), which refuses on a non-Wi-Fi network until
 * playing there is allowed. A weakly held handler runs two timed jobs: one hides the controller
 * and one refreshes the seek bar and time labels. Hosts call the lifecycle methods to stop the
 * player on pause and reload it from the stored URL on resume.
 */
package com.evneren.gugu.module.post.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class PostVideoView extends FrameLayout implements IMediaController, View.OnClickListener {
    /**
     * Debounce window for instant seeking. Each drag step cancels the pending seek and posts a new
     * one this many milliseconds later, so a fast drag issues one seek, at its last position.
     */
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;

    private PLVideoTextureView vVideo;
    private SimpleDraweeView sdvVideoCover;
    private LinearLayout llPlayController;
    private ImageView ivControlPlay;
    private TextView tvControlCurrentTime;
    private SeekBar sbTime;
    private TextView tvControlTotalTime;
    private ImageView ivControlFullScreen;
    private LinearLayout llLoading;
    private ImageView ivPlayStatus;
    private LinearLayout llShare;
    private ImageView ivReplay;
    private View vShareLine;
    private ImageView ivShareQQ;
    private ImageView ivShareQzone;
    private ImageView ivShareWechat;
    private ImageView ivShareWeibo;
    private ConstraintLayout clNoWifi;
    private TextView tvContinuePlay;

    /**
     * Message codes for VideoHandler. FADE_OUT hides the controller. SHOW_PROGRESS refreshes the
     * bar and labels and then reposts itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * Duration in ms as last read by setProgress. The seek bar math uses it, so it stays 0 until
     * the first progress refresh, and a drag before then maps to position 0.
     */
    private long mDuration;
    private boolean mShowing;
    private boolean mDragging;
    /**
     * Set when a seek finishes while the finger is still on the bar, so that play() waits until
     * onStopTrackingTouch.
     */
    private boolean mSeekedWhileDragging;
    /**
     * True seeks during the drag, debounced. False seeks only once, on release.
     */
    private boolean mInstantSeeking = true;
    private Runnable mLastSeekBarRunnable;
    private boolean mDisableProgress = false;
    private AudioManager mAM;
    private OnShownListener mShownListener; // 控制视图显示的接口
    private OnHiddenListener mHiddenListener; // 控制视图隐藏的接口
    /**
     * Static, so it is shared by every instance. setAnchorView(null) sets it to 0 for all of them,
     * and after that show() never schedules an automatic hide.
     */
    private static int sDefaultTimeout = 3000; // 默认延时时间
    private View mAnchor;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the view.
     */
    private Handler mHandler = new VideoHandler(this);

    private OnClickFullScreenListener onClickFullScreenListener;
    private OnShareListener onShareListener;

    private GestureDetector mGesture;

    private String playUrl;

    /**
     * Once true, through the continue button or the setter, it stays true for this view until it
     * is set false again.
     */
    private boolean isAllowPlayWhileNoWifi = false;
    /**
     * Written by onLifecyclePause and read by onLifecycleResume to decide whether to resume
     * playing.
     */
    private boolean isLifecyclePlay = false;

    public PostVideoView(@NonNull Context context) {
        this(context, null);
    }

    public PostVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostVideoView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(Color.BLACK);
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The layout must be inflated before the findViewById calls below, or they return null.
        inflate(context, R.layout.v_post_video, this);
        vVideo = findViewById(R.id.v_video_post_video);
        sdvVideoCover = findViewById(R.id.sdv_video_cover);
        llPlayController = findViewById(R.id.ll_video_controller);
        ivControlPlay = findViewById(R.id.iv_control_play);
        tvControlCurrentTime = findViewById(R.id.tv_control_current_time);
        sbTime = findViewById(R.id.sb_control_progress);
        tvControlTotalTime = findViewById(R.id.tv_control_total_time);
        ivControlFullScreen = findViewById(R.id.iv_control_full_screen);
        llLoading = findViewById(R.id.ll_loading);
        ivPlayStatus = findViewById(R.id.iv_play_status);
        llShare = findViewById(R.id.ll_video_share);
        ivReplay = findViewById(R.id.iv_video_replay);
        vShareLine = findViewById(R.id.v_share_line);
        ivShareQQ = findViewById(R.id.iv_video_qq);
        ivShareQzone = findViewById(R.id.iv_video_qzone);
        ivShareWechat = findViewById(R.id.iv_video_wechat);
        ivShareWeibo = findViewById(R.id.iv_video_weibo);
        clNoWifi = findViewById(R.id.cl_no_wifi);
        tvContinuePlay = findViewById(R.id.tv_continue_play);
        ivControlPlay.requestFocus();

        ivControlPlay.setOnClickListener(this);
        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                mDragging = true;
                // A one-hour timeout keeps the controller up while the finger is down. The
                // progress tick is removed so that it does not move the thumb away from the
                // finger.
                show(3600000);
                mHandler.removeMessages(SHOW_PROGRESS);
                // Audio is muted only in instant mode, where seeks fire during the drag.
                // onStopTrackingTouch unmutes in both modes.
                if (mInstantSeeking)
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // setProgress from the tick loop also fires this callback, and such calls are
                // ignored here.
                if (!fromuser)
                    return;
                // Progress is in thousandths of the duration. For example, a duration of 90,000 ms
                // at progress 500 gives 45,000 ms, which the label shows as 00:45.
                final long position = mDuration * progress / 1000L;
                String time = generateTime(position);
                if (mInstantSeeking) {
                    mHandler.removeCallbacks(mLastSeekBarRunnable);
                    mLastSeekBarRunnable = () -> {
                        if (vVideo != null) vVideo.seekTo(position);
                    };
                    mHandler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
                }
                if (tvControlCurrentTime != null)
                    tvControlCurrentTime.setText(time);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (!mInstantSeeking) {
                    // In non-instant mode the single seek happens here, computed from the final
                    // thumb position.
                    vVideo.seekTo(mDuration * bar.getProgress() / 1000);
                }
                show(sDefaultTimeout);
                mHandler.removeMessages(SHOW_PROGRESS);
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                mDragging = false;
                // Performs the play() that the seek-complete listener deferred because the drag
                // was still in progress.
                if (mSeekedWhileDragging) {
                    mSeekedWhileDragging = false;
                    play();
                }
                // Restarts the progress loop one second later. It was stopped when the drag began.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        });
        sbTime.setThumbOffset(1);
        sbTime.setMax(1000);
        sbTime.setEnabled(!mDisableProgress);
        ivControlFullScreen.setOnClickListener(this);
        ivPlayStatus.setOnClickListener(this);
        ivReplay.setOnClickListener(this);
        ivShareQQ.setOnClickListener(this);
        ivShareQzone.setOnClickListener(this);
        ivShareWechat.setOnClickListener(this);
        ivShareWeibo.setOnClickListener(this);
        tvContinuePlay.setOnClickListener(this);

        mGesture = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap reveals the controller unless the end-of-video share overlay is
                // showing.
                if (llShare.getVisibility() != VISIBLE) {
                    show();
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doPauseResume();
                return super.onDoubleTap(e);
            }
        });

        // Player options are set before any path, so they apply to the first open.
        AVOptions options = new AVOptions();
        options.setInteger("mediacodec", 2);
        options.setInteger("accurate-seek", 1);
        options.setInteger("log-level", 4);
        options.setInteger("open-retry-times", 5);
        options.setInteger("fast-open", 1);
        options.setInteger("timeout", 10000);
        vVideo.setAVOptions(options);
        vVideo.setMediaController(this);
        vVideo.setScreenOnWhilePlaying(true);
        vVideo.setBufferingIndicator(llLoading);
        vVideo.setCoverView(sdvVideoCover);
        vVideo.setDisplayAspectRatio(1);
        vVideo.setOnPreparedListener(prepareTime -> {
            LogUtils.d("prepare time:" + prepareTime + "; state:" + vVideo.getPlayerState());
        });
        // A completed seek restarts playback through play(), so seeking while paused resumes it,
        // subject to the Wi-Fi check. A seek completed during a drag waits for the drag to end.
        vVideo.setOnSeekCompleteListener(() -> {
            if (mDragging) {
                mSeekedWhileDragging = true;
            } else {
                play();
            }
        });
        // At the end of the video the share and replay overlay replaces the controller and the
        // center play icon.
        vVideo.setOnCompletionListener(() -> {
            hide();
            ivPlayStatus.setVisibility(GONE);
            llShare.setVisibility(VISIBLE);
        });
        vVideo.setOnInfoListener((what, extra) -> {
            LogUtils.d("what = " + what + "; extra = " + extra);
            // 3: video rendering started, 10001: video rotation changed
            if (what == 3) {
                hide();
                ivPlayStatus.setVisibility(GONE);
            } else if (what == 10001) {
                // Turns the picture back against the reported rotation. For example, an extra of
                // 90 gives an orientation of 270.
                vVideo.setDisplayOrientation(360 - extra);
            }
        });
        vVideo.setOnErrorListener(errorCode -> {
            LogUtils.e("errorCode:" + errorCode);
            return false;
        });
        vVideo.setLooping(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true to claim every touch sequence, so that the detector sees the second tap of
        // a double tap. Child buttons still receive their own clicks.
        mGesture.onTouchEvent(event);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_status:
            case R.id.iv_control_play: {
                doPauseResume();
                break;
            }
            case R.id.iv_control_full_screen: {
                if (onClickFullScreenListener != null) {
                    onClickFullScreenListener.onClickFullScreen();
                }
                break;
            }
            // play() runs before seekTo(0). When the seek completes, the listener calls play()
            // again, which passes the Wi-Fi check a second time.
            case R.id.iv_video_replay: {
                if (vVideo != null) {
                    play();
                    vVideo.seekTo(0);
                }
                break;
            }
            case R.id.iv_video_qq: {
                if (onShareListener != null) {
                    onShareListener.onClickShare(OnShareListener.SHARE_QQ);
                }
                break;
            }
            case R.id.iv_video_qzone: {
                if (onShareListener != null) {
                    onShareListener.onClickShare(OnShareListener.SHARE_QZONE);
                }
                break;
            }
            case R.id.iv_video_wechat: {
                if (onShareListener != null) {
                    onShareListener.onClickShare(OnShareListener.SHARE_WECHAT);
                }
                break;
            }
            case R.id.iv_video_weibo: {
                if (onShareListener != null) {
                    onShareListener.onClickShare(OnShareListener.SHARE_WEIBO);
                }
                break;
            }
            case R.id.tv_continue_play: {
                // The choice persists, so later calls to play() on this view skip the Wi-Fi
                // prompt.
                isAllowPlayWhileNoWifi = true;
                play();
                break;
            }
        }
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
        if (mAnchor == null) {
            sDefaultTimeout = 0;
        }
    }

    /**
     * 在播放状态变化后更新控制器界面
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // Every state report clears the no-Wi-Fi and share overlays, then shows the controller and
        // hides the center icon only while playing.
        clNoWifi.setVisibility(GONE);
        llShare.setVisibility(GONE);
        if (player.isPlaying()) {
            show();
            ivPlayStatus.setVisibility(GONE);
        } else {
            hide();
            ivPlayStatus.setVisibility(VISIBLE);
        }
    }

    @Override
    public void show() {
        show(sDefaultTimeout);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void show(int timeout) {
        // Setup runs once for each period the controller is visible. Later calls only refresh the
        // icon, restart the progress loop and reset the fade timer.
        if (!mShowing) {
            if (mAnchor != null && mAnchor.getWindowToken() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mAnchor.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
                }
            }
            ivControlPlay.requestFocus();
            disableUnsupportedButtons();
            llPlayController.setVisibility(VISIBLE);
            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }
        updatePlayIcon();
        // Restarts the progress loop, which hide() or a paused tick had stopped.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Removing the old FADE_OUT first means each call pushes the hide back. With timeout 0, or
        // when not playing, the controller stays until hide() runs.
        mHandler.removeMessages(FADE_OUT);
        if (isPlaying() && timeout != 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    /**
     * Disables both play toggles when the player reports that it cannot pause. The catch logs a
     * linkage error from the player class instead of crashing.
     */
    private void disableUnsupportedButtons() {
        try {
            if (vVideo != null && !vVideo.canPause()) {
                ivControlPlay.setEnabled(false);
                ivPlayStatus.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            LogUtils.e(ex);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void hide() {
        if (mShowing) {
            try {
                // Stops the progress loop while the controller is hidden.
                mHandler.removeMessages(SHOW_PROGRESS);
                llPlayController.setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                LogUtils.e(ex);
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    @Override
    public void setEnabled(boolean enabled) {
        ivControlPlay.setEnabled(enabled);
        ivPlayStatus.setEnabled(enabled);
        // The seek bar follows the enabled flag only when progress is not disabled.
        if (sbTime != null && !mDisableProgress)
            sbTime.setEnabled(enabled);
        // Runs after the play toggles are enabled, so a player that cannot pause keeps them
        // disabled even when setEnabled(true) is called.
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    public void setFullScreenIcon(@DrawableRes int resId) {
        ivControlFullScreen.setImageResource(resId);
    }

    public void setFullScreenVisibility(int visible) {
        ivControlFullScreen.setVisibility(visible);
    }

    public void setOnClickFullScreenListener(OnClickFullScreenListener onClickFullScreenListener) {
        this.onClickFullScreenListener = onClickFullScreenListener;
    }

    public interface OnClickFullScreenListener {
        void onClickFullScreen();
    }

    /**
     * Toggles only the divider and the four share icons. The replay button in the same overlay
     * stays visible.
     */
    public void setShareVisibility(boolean enable) {
        if (enable) {
            vShareLine.setVisibility(VISIBLE);
            ivShareQQ.setVisibility(VISIBLE);
            ivShareQzone.setVisibility(VISIBLE);
            ivShareWechat.setVisibility(VISIBLE);
            ivShareWeibo.setVisibility(VISIBLE);
        } else {
            vShareLine.setVisibility(GONE);
            ivShareQQ.setVisibility(GONE);
            ivShareQzone.setVisibility(GONE);
            ivShareWeibo.setVisibility(GONE);
            ivShareWechat.setVisibility(GONE);
        }
    }

    /**
     * Codes passed to onClickShare, one for each share icon in onClick.
     */
    public interface OnShareListener {
        /**
         * shareType
         */
        int SHARE_QQ = 0;
        int SHARE_QZONE = 1;
        int SHARE_WECHAT = 2;
        int SHARE_WEIBO = 3;

        void onClickShare(int shareType);
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public OnShareListener getOnShareListener() {
        return onShareListener;
    }

    /**
     * Fills the bar and sets the current time to mDuration. It relies on a previous setProgress
     * having stored the duration.
     */
    public void refreshProgress() {
        sbTime.setProgress(1000);
        tvControlCurrentTime.setText(generateTime(mDuration));
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        mInstantSeeking = seekWhenDragging;
    }

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    public void setVideoPath(String url) {
        // The URL is kept so that onLifecycleResume can reopen it after stopPlayback.
        playUrl = url;
        vVideo.setVideoPath(url);
    }

    public void setVideoCover(String coverUrl, int width, int height) {
        // A landscape cover is cropped to fill the frame. A portrait or square cover is fitted
        // whole.
        if (width > height) {
            sdvVideoCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        } else {
            sdvVideoCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        sdvVideoCover.setImageURI(coverUrl);
    }

    /**
     * info must be non-null. Both URLs pass through the util's fix methods before use.
     */
    public void setPostVideoInfo(SquarePostVideoInfo info) {
        setVideoPath(QiniuUtil.fixQiniuPostVideoUrl(info.videoUrl));
        setVideoCover(QiniuUtil.fixQiniuServerUrl(info.imageUrl), info.width, info.height);
    }

    private void doPauseResume() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void setAllowPlayWhileNoWifi(boolean isAllowPlayWhileNoWifi) {
        this.isAllowPlayWhileNoWifi = isAllowPlayWhileNoWifi;
    }

    public boolean isAllowPlayWhileNoWifi() {
        return isAllowPlayWhileNoWifi;
    }

    public void seekTo(long msec) {
        if (vVideo != null)
            vVideo.seekTo(msec);
    }

    public long getCurrentPlayTime() {
        if (vVideo != null) {
            return vVideo.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        return vVideo != null && vVideo.isPlaying();
    }

    public void play() {
        // Without permission on a non-Wi-Fi network, it shows the prompt and leaves the player
        // untouched.
        if (!isAllowPlayWhileNoWifi && !isWifi()) {
            clNoWifi.setVisibility(VISIBLE);
            return;
        }
        if (vVideo != null) {
            clNoWifi.setVisibility(GONE);
            llShare.setVisibility(GONE);
            LogUtils.d("play at state:" + vVideo.getPlayerState());
            vVideo.start();
            // Shows the controller with the default timeout, so that it fades after a few seconds
            // of playback.
            show(sDefaultTimeout);
            ivPlayStatus.setVisibility(GONE);
        }
    }

    public void pause() {
        if (isPlaying()) {
            vVideo.pause();
        }
        // show(0) leaves the paused controller visible with no hide timer, and the center icon
        // offers resuming.
        show(0);
        ivPlayStatus.setVisibility(VISIBLE);
    }

    private void updatePlayIcon() {
        if (isPlaying()) {
            ivControlPlay.setImageResource(R.drawable.btn_stop_46);
        } else {
            ivControlPlay.setImageResource(R.drawable.btn_play_46);
        }
    }

    /**
     * Holds the view only weakly, so queued messages do not keep a detached view alive. A message
     * that arrives after the view is collected is dropped.
     */
    private static class VideoHandler extends Handler {
        private WeakReference<PostVideoView> viewWeakReference;

        VideoHandler(PostVideoView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PostVideoView view = viewWeakReference.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    // The loop ends while the video is not playing. show() restarts it.
                    if (view.vVideo != null && !view.vVideo.isPlaying()) {
                        return;
                    }
                    long pos = view.setProgress();
                    if (pos == -1) return;
                    // The loop reposts only while the controller is visible and no drag is in
                    // progress. Otherwise it stops until show() or onStopTrackingTouch restarts
                    // it.
                    if (!view.mDragging && view.mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to the next whole second of playback. For example,
                        // position 12,340 ms waits 660 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        view.updatePlayIcon();
                    }
                    break;
            }
        }
    }

    private static String generateTime(long time) {
        // Works in whole seconds and adds an hours field only past an hour. For example, 3,725,000
        // ms gives 01:02:05 and 65,000 ms gives 01:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private long setProgress() {
        // Returns 0 without touching the UI during a drag, so the thumb and label keep following
        // the finger.
        if (vVideo == null || mDragging) {
            return 0;
        }
        long position = vVideo.getCurrentPosition();
        long duration = vVideo.getDuration();
        if (sbTime != null) {
            // The duration is not positive before preparation. The guard skips the division and
            // leaves the thumb where it was.
            if (duration > 0) {
                // For example, position 30,000 ms in a duration of 120,000 ms gives 250 of 1000.
                long pos = 1000L * position / duration;
                sbTime.setProgress((int) pos);
            }
            int percent = vVideo.getBufferPercentage();
            // Scales the 0–100 buffer percentage to the bar's 0–1000 range.
            sbTime.setSecondaryProgress(percent * 10);
        }
        mDuration = duration;
        if (tvControlTotalTime != null)
            tvControlTotalTime.setText(generateTime(mDuration));
        if (tvControlCurrentTime != null)
            tvControlCurrentTime.setText(generateTime(position));
        return position;
    }

    public void onLifecycleResume() {
        // Acts only when stopped with a known URL, so a resume while a video is playing changes
        // nothing.
        if (vVideo != null && !vVideo.isPlaying() && !TextUtils.isEmpty(playUrl)) {
            // The path is set again because onLifecyclePause called stopPlayback.
            setVideoPath(playUrl);
            if (isLifecyclePlay) {
                play();
            } else {
                // If the video was not playing at pause, it shows the cover and does not start
                // playback.
                sdvVideoCover.setVisibility(VISIBLE);
            }
        }
    }

    public void onLifecyclePause() {
        // Must be read before pause(), which stops playback and would make isPlaying false.
        isLifecyclePlay = isPlaying();
        pause();
        if (vVideo != null) {
            vVideo.stopPlayback();
        }
    }

    public void onLifecycleDestroy() {
        if (vVideo != null) {
            vVideo.stopPlayback();
        }
    }

    /**
     * Uses the application context. It returns false when there is no connectivity service or no
     * active network, and any network type other than Wi-Fi also counts as non-Wi-Fi.
     */
    public static boolean isWifi() {
        ConnectivityManager conMan = (ConnectivityManager) AppUtils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return false;
        }
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
