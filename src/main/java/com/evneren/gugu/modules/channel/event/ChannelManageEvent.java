/*
 * An event wrapping one untyped payload; the no-arg constructor leaves data null, and neither
 * constructor stores a TYPE_ constant.
 */
package com.evneren.gugu.modules.channel.event;

public class ChannelManageEvent {
    public static final int TYPE_APPLY_REFRESH = 2;
    public static final int TYPE_MEMBER_REFRESH = 1;
    public static final int TYPE_FINISH = 3;
    public Object data;

    public ChannelManageEvent() {
    }

    public ChannelManageEvent(Object object){
        this.data = object;

    }
}
