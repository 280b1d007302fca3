package com.evneren.gugu.data.component.im.core.contact;

public enum ContactType {
    USER, GROUP, ROOM, SYS, UNKNOWN;
    public int value;

    public int getValue() {
        return value;
    }

    public static ContactType ofValue(Object obj) {
        // MANUAL
    }
}
