package com.evneren.gugu.modules.conference.event;

/**
 * A work (by id) got a new comment; follow lists update its comment count.
 */
public class FollowItemCommentEvent {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
