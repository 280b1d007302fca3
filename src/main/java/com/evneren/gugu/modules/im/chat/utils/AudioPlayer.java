/*
 * Plays one voice clip at a time from a file or http Uri, and reports start and stop through one
 * shared callback. playVoice stores the callback. It then either downloads the remote clip into
 * the user's voice folder and plays it on success, or plays a local file at once; both paths meet
 * in playVoiceInternal. mediaPlayer and isPlaying hold the current clip, and each new clip
 * releases the previous player first. stopPlay ends playback with a callback, while destroy
 * releases without one.
 */
package com.evneren.gugu.modules.im.chat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.core.downloader.Utils;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.im.core.IM;

import java.io.File;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private Context mContext;
    private MediaPlayer mediaPlayer;
    /**
     * Replaced on each playVoice call, so a pending download or a running clip reports to the
     * newest callback.
     */
    private OnPlayCallBack mOnPlayCallBack;
    /**
     * True from just before start until completion, stopPlay or a failure; stopPlay acts only
     * while it is true.
     */
    private boolean isPlaying;

    public AudioPlayer(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stops and releases the current player without calling onStop, for teardown.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playVoice(@NonNull final Uri uri, @Nullable OnPlayCallBack callBack) {
        Log.d(TAG, "playVoice() called with: uri = [" + uri + "], callBack = [" + callBack + "]");
        mOnPlayCallBack = callBack;
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme)) {
            String uriString = uri.toString();
            // The file is named by Utils.md5 of the full URL string, so a given URL always maps to
            // the same path.
            File downloadFile = FileUtil.newFile(FileUtil.getUserIMVoiceDir(), Utils.md5(uriString));
            Log.d(TAG, "playVoice: downloadFile="+downloadFile);
            FileDownloader.downloadFile(uriString, downloadFile.getAbsolutePath(), new Callback() {
                @Override
                public void onSuccess(Result result) {
                    playVoiceInternal(result.target);
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed download is reported as a stop so the row leaves its playing state.
                    if (mOnPlayCallBack != null) {
                        mOnPlayCallBack.onStop();
                    }
                }
            });
        } else if ("file".equalsIgnoreCase(scheme)) {
            playVoiceInternal(new File(uri.getPath()));
        }
    }

    private void playVoiceInternal(File file) {
        Log.d(TAG, "playVoiceInternal() called with: file = [" + file + "]");
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Releases any earlier player first so at most one exists.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // With the IM speaker setting on, the clip plays on the ring stream in normal mode;
            // otherwise in-call mode with the speaker off routes the voice-call stream to the
            // earpiece.
            if (IM.get().isSpeakerOpened()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } else {
                audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            mediaPlayer.setDataSource(file.getAbsolutePath());
            // Synchronous prepare; a missing or unreadable file throws here and lands in the
            // catch.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears the fields only if this is still the current player, since a newer
                    // clip may already have replaced it.
                    if (mediaPlayer == mp) {
                        isPlaying = false;
                        mediaPlayer = null;
                    }
                    mp.release();
                    if (mOnPlayCallBack != null) {
                        mOnPlayCallBack.onStop();
                    }
                }
            });
            isPlaying = true;
            mediaPlayer.start();
            if (mOnPlayCallBack != null) {
                mOnPlayCallBack.onPlay();
            }
        } catch (Exception e) {
            // Any failure in setup or start releases the player and reports onStop, so callers
            // still see a stop.
            isPlaying = false;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (mOnPlayCallBack != null) {
                mOnPlayCallBack.onStop();
            }
            e.printStackTrace();
        }
    }


    public void stopPlay() {
        // Does nothing, not even a callback, when no clip is playing.
        if (isPlaying && mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (mOnPlayCallBack != null) {
                mOnPlayCallBack.onStop();
            }
        }
        isPlaying = false;
    }

    public interface OnPlayCallBack {
        void onPlay();

        void onStop();
    }

}
