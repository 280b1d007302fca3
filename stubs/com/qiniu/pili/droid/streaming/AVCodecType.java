// Stand-in for the Qiniu live-push SDK's AVCodecType (com.qiniu.pili.droid.streaming); streams nothing.
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_AUDIO_CODEC, HW_AUDIO_CODEC
}
