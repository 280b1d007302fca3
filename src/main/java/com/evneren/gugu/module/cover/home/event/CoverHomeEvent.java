/*
 * Carries a single integer event type between screens over the event bus; receivers compare
 * eventType with these constants to choose an action.
 */
package com.evneren.gugu.module.cover.home.event;

public class CoverHomeEvent {
    public int eventType;
    public static final int TYPE_DELETE_COVER = 100;
    public static final int TYPE_BUY_COVER = 101;
    public static final int TYPE_TAKE_PHOTO = 102;
    public static final int TYPE_CHANGE_SHOW_TYPE = 103;
    public static final int TYPE_SAVE_COVER = 104;

    public CoverHomeEvent(int type) {
        this.eventType = type;
    }
}
