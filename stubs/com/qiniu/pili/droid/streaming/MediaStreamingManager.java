// Stand-in for the Qiniu live-push SDK's MediaStreamingManager (com.qiniu.pili.droid.streaming): streams nothing: startStreaming fails (no microphone or push available here).
package com.qiniu.pili.droid.streaming;

import android.content.Context;

import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

public class MediaStreamingManager {
    private final AudioMixer audioMixer = new AudioMixer();

    public MediaStreamingManager(Context context, AVCodecType codecType) {
    }

    /** cameraSetting is unused: the stand-in is audio only and takes null there. */
    public boolean prepare(Object cameraSetting, MicrophoneStreamingSetting microphoneSetting, StreamingProfile profile) {
        return true;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setNativeLoggingEnabled(boolean enabled) {
    }

    public boolean startStreaming() {
        return false;
    }

    public boolean stopStreaming() {
        return true;
    }

    public void startPlayback() {
    }

    public void stopPlayback() {
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    public void destroy() {
    }
}
