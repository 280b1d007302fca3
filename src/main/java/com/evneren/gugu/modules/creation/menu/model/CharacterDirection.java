/*
 * Five facing directions, each tied to a fixed integer code from 1 to 5.
 */
package com.evneren.gugu.modules.creation.menu.model;

public enum  CharacterDirection {

    FRONT(1), RIGHT_FRONT(2), RIGHT_BACKGROUND(3), LEFT_FRONT(4), LEFT_BACKGROUND(5);

    public final int code;

    CharacterDirection(int code) {
        this.code = code;
    }
}
