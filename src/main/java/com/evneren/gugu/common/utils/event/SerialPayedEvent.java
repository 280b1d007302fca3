package com.evneren.gugu.common.utils.event;

/**
 * Posted after a serial has been paid for, so lists showing it reload.
 */
public class SerialPayedEvent {
    public final String serialId;

    public SerialPayedEvent(String serialId) {
        this.serialId = serialId;
    }
}
