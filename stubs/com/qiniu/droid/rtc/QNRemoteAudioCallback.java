// Stand-in for the Qiniu RTC SDK's remote audio callback (com.qiniu.droid.rtc); connects nothing, so it is never called.
package com.qiniu.droid.rtc;

import java.nio.ByteBuffer;

public interface QNRemoteAudioCallback {
    void onRemoteAudioAvailable(String userId, ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames);
}
