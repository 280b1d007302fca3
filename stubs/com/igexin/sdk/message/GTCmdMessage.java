// Stand-in for the Getui push SDK (com.igexin.sdk): delivers what the back end's push server sends (see PushManager).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() { return action; }
}
