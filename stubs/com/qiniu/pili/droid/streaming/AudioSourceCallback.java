// Stand-in for the Qiniu live-push SDK's AudioSourceCallback (com.qiniu.pili.droid.streaming); streams nothing.
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer buffer, int size, long timestampNs, boolean endOfStream);
}
