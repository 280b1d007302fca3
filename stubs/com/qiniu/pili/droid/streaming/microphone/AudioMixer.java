// Stand-in for the Qiniu live-push SDK's AudioMixer (com.qiniu.pili.droid.streaming.microphone): takes a file but mixes and plays nothing, so play and pause report failure.
package com.qiniu.pili.droid.streaming.microphone;

import java.io.File;

public class AudioMixer {
    private OnAudioMixListener listener;
    private String file;

    public void setOnAudioMixListener(OnAudioMixListener listener) {
        this.listener = listener;
    }

    public void setVolume(float micVolume, float musicVolume) {
    }

    public boolean setFile(String path, boolean loop) {
        file = new File(path).isFile() ? path : null;
        return file != null;
    }

    public boolean play() {
        return false;
    }

    public boolean pause() {
        return false;
    }
}
