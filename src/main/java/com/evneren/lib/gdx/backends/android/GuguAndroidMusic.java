/*
 * Adapts one Android MediaPlayer to libGDX's Music interface. The player comes in prepared, so
 * isPrepared starts true. stop() clears the flag, and the next play() or setPosition() prepares
 * the player again before using it. Every method that touches the player first checks it for null,
 * which dispose() sets, so a disposed instance ignores calls and reports false or zero. The
 * player's own completion callback is passed on to the libGDX thread.
 */
package com.evneren.lib.gdx.backends.android;

import android.media.MediaPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.io.IOException;

/**
 * Wraps one prepared MediaPlayer (see GuguMusicLoader) and registers itself for the player's
 * completion callback, which is forwarded to the libGDX thread through postRunnable.
 */
public class GuguAndroidMusic implements Music, MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    /**
     * False only after stop(), because a stopped MediaPlayer must be prepared again before start
     * or seekTo.
     */
    private boolean isPrepared = true;
    protected Music.OnCompletionListener onCompletionListener;
    protected boolean wasPlaying = false;
    private String musicKey;
    private float volume = 1F;

    /**
     * The libGDX listener stays null until setOnCompletionListener is called, so completions
     * before then are dropped.
     */
    public GuguAndroidMusic(MediaPlayer player) {
        this.player = player;
        this.onCompletionListener = null;
        this.player.setOnCompletionListener(this);
    }

    @Override
    public void dispose() {
        if (this.player != null) {
            try {
                this.player.release();
            } catch (Throwable e) {
                Gdx.app.log("AndroidMusic", "error while disposing AndroidMusic instance, non-fatal");
            } finally {
                // Runs even when release throws, so isDispose() turns true and later calls become
                // no-ops.
                this.player = null;
                this.onCompletionListener = null;
            }
        }
    }

    public boolean isDispose() {
        return player == null;
    }

    @Override
    public boolean isLooping() {
        boolean isLooping = false;
        if (player != null) {
            try {
                isLooping = player.isLooping();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isLooping;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (player != null) {
            try {
                isPlaying = player.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPlaying;
    }

    @Override
    public void pause() {
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wasPlaying = false;
        }
    }

    @Override
    public void play() {
        if (player != null) {
            try {
                // Returning here stops an already playing track from being restarted. If the query
                // throws, play does nothing.
                if (player.isPlaying()) return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Only true after stop(); prepare here is synchronous and blocks until the player
                // is ready.
                if (!isPrepared) {
                    player.prepare();
                    isPrepared = true;
                }
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (player != null) {
            player.setLooping(isLooping);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
            this.volume = volume;
        }
    }

    @Override
    public float getVolume() {
        return this.volume;
    }

    /**
     * setVolume takes left then right, so newPan is the left level and newVo the right. For pan
     * -0.5 and volume 0.8 the right drops to 0.8 × 0.5 = 0.4 and the left stays 0.8. The stored
     * volume stays the unpanned 0.8.
     */
    @Override
    public void setPan(float pan, float volume) {
        if (player != null) {
            float newPan = volume;
            float newVo = volume;
            if (pan < 0) {
                newVo = newVo * (1 - Math.abs(pan));
            } else if (pan > 0) {
                newPan = newPan * (1 - Math.abs(pan));
            }
            player.setVolume(newPan, newVo);
            this.volume = volume;
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            // Seeks only while prepared, since seeking is invalid on an unprepared player.
            // Clearing the flag makes the next play or setPosition prepare first.
            if (isPrepared) player.seekTo(0);
            player.stop();
            isPrepared = false;
        }
    }

    @Override
    public void setPosition(float position) {
        if (player != null) {
            try {
                if (!isPrepared) {
                    player.prepare();
                    isPrepared = true;
                }
                // libGDX positions are seconds and MediaPlayer uses milliseconds: 2.5 becomes
                // 2500.
                player.seekTo((int) (position * 1000));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public float getPosition() {
        return player == null ? 0f : (player.getCurrentPosition() / 1000f);
    }

    public float getDuration() {
        return player == null ? 0f : (player.getDuration() / 1000f);
    }

    @Override
    public void setOnCompletionListener(Music.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The local copy keeps the listener as it was at completion, even if dispose() nulls the
        // field before the runnable runs.
        final Music.OnCompletionListener listener = onCompletionListener;
        if (listener != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.onCompletion(GuguAndroidMusic.this);
                }
            });
        }
    }

    public String getMusicKey() {
        return musicKey;
    }

    public void setMusicKey(String musicKey) {
        this.musicKey = musicKey;
    }
}
