// Stand-in for the Qiniu live-push SDK's OnAudioMixListener (com.qiniu.pili.droid.streaming.microphone); mixes and plays nothing.
package com.qiniu.pili.droid.streaming.microphone;

public interface OnAudioMixListener {
    enum MixStatus {
        Finish
    }

    void onStatusChanged(MixStatus status);

    void onProgress(long progress, long duration);
}
