package com.evneren.gugu.modules.home.event;

/**
 * Posted when another follow filter tab is picked; carries the picked topic id, which the follow
 * list sends as its "type" parameter.
 */
public class FollowFilterEvent {

    private final String typeID;

    public FollowFilterEvent(String typeID) {
        this.typeID = typeID;
    }

    public String getTypeID() {
        return typeID;
    }
}
