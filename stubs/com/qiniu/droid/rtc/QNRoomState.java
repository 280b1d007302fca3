// Stand-in for the Qiniu RTC SDK's QNRoomState (com.qiniu.droid.rtc); connects nothing.
package com.qiniu.droid.rtc;

public enum QNRoomState {
    IDLE, CONNECTING, CONNECTED, RECONNECTING
}
