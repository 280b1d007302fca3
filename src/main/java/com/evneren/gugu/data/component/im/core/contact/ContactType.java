package com.evneren.gugu.data.component.im.core.contact;

/**
 * Kind of an IM contact or conversation. The value is what travels in intents and bundles.
 */
public enum ContactType {
    USER(1), GROUP(2), ROOM(3), SYS(4), UNKNOWN(-1);

    private final int value;

    ContactType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with this value, UNKNOWN when none has it.
     */
    public static ContactType ofValue(int value) {
        for (ContactType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
