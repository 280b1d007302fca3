/*
 * Carries an int type code; FAVOR_EVENT and CONTRACT_EVENT are the two predefined values.
 */
package com.evneren.gugu.modules.another.event;

public class AnotherHeaderEvent {

    public static final int FAVOR_EVENT = 97;
    public static final int CONTRACT_EVENT = 98;

    public int type;

    public AnotherHeaderEvent(int type) {
        this.type = type;
    }
}
