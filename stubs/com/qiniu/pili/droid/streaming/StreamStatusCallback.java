// Stand-in for the Qiniu live-push SDK's StreamStatusCallback (com.qiniu.pili.droid.streaming); streams nothing.
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
