// Stand-in for the Qiniu live-push SDK's MicrophoneStreamingSetting (com.qiniu.pili.droid.streaming); streams nothing.
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
    private boolean bluetoothSCOEnabled;

    public void setBluetoothSCOEnabled(boolean enabled) {
        bluetoothSCOEnabled = enabled;
    }
}
