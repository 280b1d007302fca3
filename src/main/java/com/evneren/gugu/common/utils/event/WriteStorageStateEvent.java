package com.evneren.gugu.common.utils.event;

/**
 * Answer of the storage check: 0 writable, 1 permission denied, 2 not writable.
 */
public class WriteStorageStateEvent {
    private final int state;

    public WriteStorageStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
