// Stand-in for the Qiniu RTC SDK's QNAudioDevice (com.qiniu.droid.rtc.model); connects nothing.
package com.qiniu.droid.rtc.model;

public enum QNAudioDevice {
    SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH
}
