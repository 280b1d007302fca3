// Stand-in for the Qiniu RTC SDK's QNRTCSetting (com.qiniu.droid.rtc); connects nothing, keeps the settings.
package com.qiniu.droid.rtc;

/**
 * Only stores values in this stub; nothing reads them back, unlike the Qiniu SDK, which applies
 * them to the call.
 */
public class QNRTCSetting {
    private int audioBitrate;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean hwCodecEnabled = true;
    private int minBitrate;
    private int maxBitrate;

    public QNRTCSetting setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
        return this;
    }

    public QNRTCSetting setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
        return this;
    }

    public QNRTCSetting setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        return this;
    }

    public QNRTCSetting setHWCodecEnabled(boolean enabled) {
        hwCodecEnabled = enabled;
        return this;
    }

    public QNRTCSetting setBitrateRange(int min, int max) {
        minBitrate = min;
        maxBitrate = max;
        return this;
    }
}
