// Stand-in for the Qiniu live-push SDK's StreamingState (com.qiniu.pili.droid.streaming); streams nothing.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, DISCONNECTED, UNKNOWN
}
