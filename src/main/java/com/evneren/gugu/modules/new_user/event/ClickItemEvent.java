package com.evneren.gugu.modules.new_user.event;

/**
 * Carries an integer id for the item that was clicked.
 */
public class ClickItemEvent {
    public ClickItemEvent(int eventId) {
        this.eventId = eventId;
    }
    public int eventId;
}
