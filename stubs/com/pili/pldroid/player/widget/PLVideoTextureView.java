// Stand-in for the Pili video view (com.pili.pldroid.player.widget): an empty FrameLayout that renders and streams nothing; its player reports itself unavailable through onError.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PlayerState;

import java.io.IOException;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;

    private PLMediaPlayer player;
    private AVOptions options = new AVOptions();
    private IMediaController controller;
    private View coverView;
    private View bufferingIndicator;
    private boolean screenOnWhilePlaying;
    private int displayOrientation;
    private int aspectRatio;
    private PLOnSeekCompleteListener onSeekComplete;
    private PLOnErrorListener onError;

    public PLVideoTextureView(Context context) {
        super(context);
        init();
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        player = new PLMediaPlayer(getContext(), options);
        player.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                onStateChanged();
                return onError != null && onError.onError(errorCode);
            }
        });
    }

    private void onStateChanged() {
        PlayerState state = player.getPlayerState();
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(state == PlayerState.PREPARING ? VISIBLE : GONE);
        }
        setKeepScreenOn(screenOnWhilePlaying && state == PlayerState.PLAYING);
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    /**
     * Only the field changes: the player built in init keeps the options it was given, so these
     * never reach it in this stub, unlike the Pili view, which applies options set before the next
     * video path.
     */
    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        try {
            player.setDataSource(path);
        } catch (IOException ignored) {
        }
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
        player.prepareAsync();
        onStateChanged();
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    public void setBufferingIndicator(View indicator) {
        this.bufferingIndicator = indicator;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOnWhilePlaying = screenOn;
    }

    public void setDisplayOrientation(int degrees) {
        this.displayOrientation = degrees;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.aspectRatio = ratio;
    }

    /**
     * Both volumes are ignored in this stub, unlike the Pili view, which sets the player's left
     * and right volume.
     */
    public void setVolume(float left, float right) {
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onError = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        this.onSeekComplete = listener;
    }

    public PlayerState getPlayerState() {
        return player.getPlayerState();
    }

    @Override
    public void start() {
        player.start();
        onStateChanged();
    }

    @Override
    public void pause() {
        player.pause();
        onStateChanged();
    }

    public void stopPlayback() {
        player.stop();
        onStateChanged();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        // nothing is ever prepared, so there is nothing to seek in
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0 here, while the Pili view reports how much of the stream is buffered.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }
}
