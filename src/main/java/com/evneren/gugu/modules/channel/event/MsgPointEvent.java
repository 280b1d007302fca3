/*
 * An event carrying one flag saying whether a point marker shows.
 */
package com.evneren.gugu.modules.channel.event;

public class MsgPointEvent {
    public  boolean isShow = false;

    public MsgPointEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
