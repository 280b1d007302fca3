package com.evneren.gugu.data.component.im.core.event;

public class IMEvent {
    public int type;

    public IMEvent(int value) {
        // MANUAL
    }
}
