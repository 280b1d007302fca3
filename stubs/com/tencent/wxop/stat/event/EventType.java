// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat.event;

public enum EventType {
    SESSION_ENV(2), NETWORK_DETECTOR(1005);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
