/*
 * Event holding the chosen display mode: 1 means time line, 2 means works.
 */
package com.evneren.gugu.modules.home.follower;

public class RightActionEvent {

    public int type;

    public final static int ACTION_TYPE_TIME_LINE = 1;
    public final static int ACTION_TYPE_WORKS = 2;

    public RightActionEvent(int type) {
        this.type = type;
    }
}
