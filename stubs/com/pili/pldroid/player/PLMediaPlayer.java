// Stand-in for the Pili media player (com.pili.pldroid.player): plays and streams nothing; preparing a source reports the player as unavailable through onError(MEDIA_ERROR_UNKNOWN).
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class PLMediaPlayer {
    static final int MEDIA_ERROR_UNKNOWN = -1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private String dataSource;
    private boolean looping;
    private PLOnPreparedListener onPrepared;
    private PLOnInfoListener onInfo;
    private PLOnCompletionListener onCompletion;
    private PLOnErrorListener onError;
    private PLOnAudioFrameListener onAudioFrame;

    public PLMediaPlayer(Context context) {
        this(context, new AVOptions());
    }

    /**
     * The context and options are ignored in this stub, unlike the Pili player, which applies the
     * options to playback.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        setState(PlayerState.IDLE);
    }

    public void prepareAsync() {
        if (dataSource == null) {
            return;
        }
        setState(PlayerState.PREPARING);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state != PlayerState.PREPARING) {
                    return;
                }
                // Every prepare ends here in ERROR and onError in this stub, unlike the Pili
                // player, which reaches PREPARED and calls onPrepared for a playable source;
                // onPrepared is never called here.
                setState(PlayerState.ERROR);
                if (onError != null) {
                    onError.onError(MEDIA_ERROR_UNKNOWN);
                }
            }
        });
    }

    public void start() {
        if (state == PlayerState.PREPARED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED) {
            setState(PlayerState.PLAYING);
        }
    }

    public void pause() {
        if (state == PlayerState.PLAYING) {
            setState(PlayerState.PAUSED);
        }
    }

    public void stop() {
        if (state != PlayerState.DESTROYED) {
            setState(PlayerState.IDLE);
        }
    }

    public void release() {
        dataSource = null;
        setState(PlayerState.DESTROYED);
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setWakeMode(Context context, int mode) {
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onError = listener;
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
        onAudioFrame = listener;
    }

    private void setState(PlayerState next) {
        state = next;
    }
}
