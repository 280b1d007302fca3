/*
 * Event object that carries an int type code, TYPE_NONE (-1) unless a constructor is given another
 * value.
 */
package com.evneren.gugu.modules.home.square.hot.event;

public class CloseEvent {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_SHOW_REWARD = 5;
    public static final int TYPE_SHOW_ND = 6;

    public int type = TYPE_NONE;

    public CloseEvent() {
        // Delegates so that both constructors set type through one path.
        this(TYPE_NONE);
    }

    public CloseEvent(int type) {
        this.type = type;
    }
}
