// Stand-in for the Getui push SDK (com.igexin.sdk): delivers what the back end's push server sends (see PushManager).
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() { return payload; }
}
