// Stand-in for the Qiniu live-push SDK's StreamingStateChangedListener (com.qiniu.pili.droid.streaming); streams nothing.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
