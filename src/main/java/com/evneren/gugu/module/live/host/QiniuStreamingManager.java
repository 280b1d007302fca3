/*
 * Wraps the streaming SDK's MediaStreamingManager as an audio-only RTMP publisher tied to an
 * Android lifecycle. The constructor prepares the SDK with the publish address and a microphone
 * setting. It also registers this object as the SDK's session, state, audio-source and status
 * listener, and observes the lifecycle so that ON_DESTROY releases the SDK. Two flags carry state
 * across threads: isUserPrepared records that a start was requested so SDK events can restart
 * streaming, and isPushing records a successful start and gates ear playback. SDK events are
 * translated into the callback interfaces the owner sets.
 */
package com.evneren.gugu.module.live.host;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.evneren.gugu.module.live.host.exception.LiveAudioException;
import com.evneren.gugu.module.live.host.exception.LiveException;
import com.evneren.gugu.module.live.host.exception.LiveIOException;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class QiniuStreamingManager implements LifecycleObserver, StreamingSessionListener, StreamStatusCallback, AudioSourceCallback, StreamingStateChangedListener {

    private static final String TAG = "QiniuStreamingManager";

    private final Lifecycle lifecycle;
    private MediaStreamingManager mMediaStreamingManager;

    /**
     * If the publish address cannot be parsed, the exception is only printed and the remaining
     * setup calls in the try block are skipped, but the lifecycle observer is still added.
     */
    QiniuStreamingManager(Context context, Lifecycle lifecycle, String rtmpAddress) {
        this.lifecycle = lifecycle;

        // Passing null as the first argument to prepare supplies no camera setting, and the
        // software audio codec is chosen at construction, so only microphone audio is published.
        try {
            // 初始化七牛推流管理器
            mMediaStreamingManager = new MediaStreamingManager(context, AVCodecType.SW_AUDIO_CODEC);
            // 配置推流profile
            StreamingProfile streamingProfile = new StreamingProfile();
            streamingProfile.setPublishUrl(rtmpAddress);
            streamingProfile.setAudioQuality(11);
            // 音频配置
            MicrophoneStreamingSetting microphoneStreamingSetting = new MicrophoneStreamingSetting();
            microphoneStreamingSetting.setBluetoothSCOEnabled(true);
            // 准备
            mMediaStreamingManager.prepare(null, microphoneStreamingSetting, streamingProfile);
            // 设置相关状态回调
            mMediaStreamingManager.setStreamingSessionListener(this);
            mMediaStreamingManager.setStreamingStateListener(this);
            mMediaStreamingManager.setAudioSourceCallback(this);
            mMediaStreamingManager.setStreamStatusCallback(this);
            mMediaStreamingManager.setNativeLoggingEnabled(false);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Registering here lets ON_DESTROY release the SDK and remove this observer.
        lifecycle.addObserver(this);
    }

    //--------------------------------------------------------------------------------------------------------
    // 音量监听相关
    private OnVolumeChangeCallback mOnVolumeChangeCallback;

    public void setOnVolumeChangeCallback(OnVolumeChangeCallback callback) {
        mOnVolumeChangeCallback = callback;
    }

    private OnErrorCallback mOnErrorCallback;

    public void setOnErrorCallback(OnErrorCallback callback) {
        mOnErrorCallback = callback;
    }

    private ConnectStateChange mConnectStateChange;

    public void setConnectStateChange(ConnectStateChange callback) {
        mConnectStateChange = callback;
    }

    private StatisticsCallback mStatisticsCallback;

    public void setStatisticsCallback(StatisticsCallback statisticsCallback) {
        this.mStatisticsCallback = statisticsCallback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumeStreaming() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pauseStreaming() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyStreaming() {
        // Releases the SDK and stops observing, so later lifecycle events no longer reach this
        // object.
        if (null != mMediaStreamingManager) {
            mMediaStreamingManager.destroy();
        }
        lifecycle.removeObserver(this);
    }

    /**
     * Set by every start attempt and cleared by stopStreaming; it gates volume callbacks and the
     * automatic restarts on READY and restart requests.
     */
    private AtomicBoolean isUserPrepared = new AtomicBoolean(false);

    public void startStreaming() {
        startStreaming(null);
    }

    public void startStreaming(@Nullable final Callback callback) {
        // A start request made while the owner is below RESUMED is dropped, not queued, and it
        // leaves isUserPrepared unchanged.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (null == mMediaStreamingManager) {
            return;
        }
        // Each call runs the SDK start on a new thread, so the success and failure callbacks
        // arrive off the main thread, as their @WorkerThread annotations declare.
        new Thread() {
            @Override
            public void run() {
                boolean started = mMediaStreamingManager.startStreaming();
                // This flag is set even when the start fails, so a later READY state or restart
                // request from the SDK retries. For example, a start issued before the SDK is
                // READY fails and reports onFailed; then READY arrives and startStreaming() runs
                // again with no callback, so the original caller is not told whether the retry
                // succeeded.
                isUserPrepared.set(true);
                if (started) {
                    isPushing.set(true);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailed(new LiveException("无法启动推流"));
                }
            }
        }.start();
    }

    public void stopStreaming() {
        stopStreaming(null);
    }

    public void stopStreaming(@Nullable Callback callback) {
        if (null != mMediaStreamingManager) {
            // The flag is cleared before stopping so that SDK events stop triggering restarts;
            // unlike starting, this runs on the caller's thread and has no lifecycle check.
            isUserPrepared.set(false);
            if (mMediaStreamingManager.stopStreaming()) {
                isPushing.set(false);
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (callback != null) {
                callback.onFailed(new LiveException("无法停止推流"));
            }
        }
    }

    /**
     * 启用耳返
     */
    public void enablePlayback(boolean isStart) {
        // isPushing starts as false, so this gate passes only after a successful start; a
        // successful stopStreaming closes it.
        if (!isPushing.get() || mMediaStreamingManager == null) {
            return;
        }
        if (isStart) {
            mMediaStreamingManager.startPlayback();
        } else {
            mMediaStreamingManager.stopPlayback();
        }
    }

    /**
     * 获取 AudioMixer，谨慎使用。
     */
    @Nullable
    public AudioMixer getAudioMixer() {
        if (null != mMediaStreamingManager) {
            return mMediaStreamingManager.getAudioMixer();
        }
        return null;
    }

    //--------------------------------------------------------------------------------------------------------
    // AudioSourceCallback

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int size, long timestamp, boolean b) {
        // Volume data is forwarded only while a start is requested. The buffer's whole backing
        // array is passed on and size and timestamp are dropped, so receivers should not assume
        // the array holds exactly size bytes.
        if (isUserPrepared.get()) {
            if (null != mOnVolumeChangeCallback) {
                mOnVolumeChangeCallback.callback(byteBuffer.array());
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // StreamStatusCallback

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        if (null != mStatisticsCallback) {
            mStatisticsCallback.onStatistics(streamStatus);
        }
    }

    /**
     * Starts false; startStreaming sets it on success and stopStreaming clears it.
     */
    private AtomicBoolean isPushing = new AtomicBoolean(false);

    public interface Callback {

        @WorkerThread
        void onSuccess();

        @WorkerThread
        void onFailed(LiveException e);
    }

    public interface ConnectStateChange {
        @WorkerThread
        void onConnect(ConnectState state);
    }

    public interface OnVolumeChangeCallback {
        @WorkerThread
        void callback(byte[] data);
    }

    public interface OnErrorCallback {
        @WorkerThread
        void onError(LiveException e);
    }

    public interface StatisticsCallback {
        @WorkerThread
        void onStatistics(StreamingProfile.StreamStatus status);
    }

    //--------------------------------------------------------------------------------------------------------
    // StreamingSessionListener

    @Override
    public boolean onRecordAudioFailedHandled(int errCode) {
        // Returns true only when an error callback exists to take the failure; otherwise it
        // returns false, telling the SDK the failure was not handled here.
        if (null != mOnErrorCallback) {
            mOnErrorCallback.onError(new LiveAudioException("录音失败, 错误码：" + errCode));
            return true;
        }
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int errCode) {
        // Always claims the restart, but restarts only if no stopStreaming has run since the last
        // start request.
        if (isUserPrepared.get()) {
            startStreaming();
        }
        return true;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> sizeList) {
        // The camera callbacks only log, because the SDK was prepared without a camera setting.
        Log.d(TAG, "onPreviewSizeSelected() called with: list = [" + sizeList + "]");
        return null;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> fpsRangeList) {
        Log.d(TAG, "onPreviewFpsSelected() called with: supportedPreviewFpsRange = [" + fpsRangeList + "]");
        return -1;
    }

    @Override
    public void onStateChanged(StreamingState status, Object o) {
        Log.d(TAG, "onStateChanged() called with: status = [" + status + "], extra = [" + o + "]");
        // Maps SDK states to ConnectState: READY and STREAMING become CONNECTED, CONNECTING stays
        // CONNECTING, and DISCONNECTED, IOERROR and SHUTDOWN become IDLE; any other state is
        // ignored.
        switch (status) {
            case READY:
                if (null != mConnectStateChange) {
                    mConnectStateChange.onConnect(ConnectState.CONNECTED);
                }
                // When READY arrives after a requested start, a new start begins; this is how a
                // start that ran before the SDK was ready gets retried.
                if (isUserPrepared.get()) {
                    startStreaming();
                }
                break;

            case CONNECTING:
                if (null != mConnectStateChange) {
                    mConnectStateChange.onConnect(ConnectState.CONNECTING);
                }
                break;
            case DISCONNECTED:
                if (null != mConnectStateChange) {
                    mConnectStateChange.onConnect(ConnectState.IDLE);
                }
                break;

            case STREAMING:
                if (null != mConnectStateChange) {
                    mConnectStateChange.onConnect(ConnectState.CONNECTED);
                }
                break;

            case IOERROR:
                if (null != mConnectStateChange) {
                    mConnectStateChange.onConnect(ConnectState.IDLE);
                }
                // IOERROR also reports a LiveIOException whose message includes the SDK's extra
                // object.
                if (null != mOnErrorCallback) {
                    mOnErrorCallback.onError(new LiveIOException("推流异常" + o));
                }
                break;
            case SHUTDOWN:
                if (null != mConnectStateChange) {
                    mConnectStateChange.onConnect(ConnectState.IDLE);
                }
                break;
            default:
                break;
        }
    }
}
