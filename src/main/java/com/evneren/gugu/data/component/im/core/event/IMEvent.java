package com.evneren.gugu.data.component.im.core.event;

/**
 * Posted on the EventBus when the IM state changes; type tells which change.
 */
public class IMEvent {
    public final int type;

    public IMEvent(int type) {
        this.type = type;
    }
}
